/*
 * Callback contract with a single method for handling a back press.
 */
package com.belmetro.omglesson.Objects;

public interface OnBackPressedListener {
    public void onBackPressed();
}
