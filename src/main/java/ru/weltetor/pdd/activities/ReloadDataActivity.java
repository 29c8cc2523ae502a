package ru.weltetor.pdd.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ru.weltetor.pdd.data.Data;

/** Opened from the update notification: reloads the question bank and returns to the main screen. */
public class ReloadDataActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Data.loadData();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
