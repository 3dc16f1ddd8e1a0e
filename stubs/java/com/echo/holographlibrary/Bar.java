/*
 * Stand-in for com.echo.holographlibrary.Bar of HoloGraphLibrary (not served). Own code, with only
 * the members the app calls.
 */
package com.echo.holographlibrary;

/**
 * One bar of a BarGraph: its name, value, the text shown for the value and its colour.
 */
public class Bar {
    String name;
    float value;
    String valueString;
    int color;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setValueString(String valueString) {
        this.valueString = valueString;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
