package com.belvifen.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's tabbed screens.
 */
public class BaseActivity extends AppCompatActivity
{
}
