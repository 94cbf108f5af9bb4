/*
 * Abstract ViewModel with no members, giving the app's view models a shared base type.
 */
package com.garlenex.ui;

import androidx.lifecycle.ViewModel;

public abstract class GoldstarViewModel extends ViewModel {
}
