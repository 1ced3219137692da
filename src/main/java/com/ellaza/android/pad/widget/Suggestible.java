/*
 * Contract for turning a partial input string into suggestion strings.
 */
package com.ellaza.android.pad.widget;

import java.util.ArrayList;

public interface Suggestible {
    public ArrayList<String> getSuggestList(String input);
}
