package com.garlenex.ui.listings.search
