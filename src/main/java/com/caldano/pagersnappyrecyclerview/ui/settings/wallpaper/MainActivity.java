/*
 * An activity whose onCreate only defers to the base class without setting a content view; it
 * holds a wallpaper list and a bitmap as package-visible fields.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.wallpaper;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity{
    List<WallpaperData> list=new ArrayList<WallpaperData>();
    Bitmap bmp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
