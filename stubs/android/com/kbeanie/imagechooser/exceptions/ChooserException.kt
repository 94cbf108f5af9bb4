// Stand-in for local runs and tests, not the library: the kbeanie image chooser's error (see
// ../api/FixedImageChooserManager.kt).
package com.kbeanie.imagechooser.exceptions

class ChooserException : Exception {
    constructor(message: String) : super(message)

    constructor(cause: Throwable) : super(cause)
}
