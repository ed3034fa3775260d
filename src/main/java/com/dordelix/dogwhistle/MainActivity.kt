package com.dordelix.dogwhistle

import androidx.appcompat.app.AppCompatActivity

/**
 * The launcher activity; its layout hosts the navigation graph that starts at StartFragment.
 */
class MainActivity : AppCompatActivity(R.layout.activity_main)
