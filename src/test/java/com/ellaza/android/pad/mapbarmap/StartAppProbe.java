package com.ellaza.android.pad.mapbarmap;
public class StartAppProbe { public static MapViewActivity launch() throws Exception { return StartApp.launch().get(); } }
