/*
 * Shared AppCompatActivity parent for the screens here; it adds nothing.
 */
package com.app.konabra.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
