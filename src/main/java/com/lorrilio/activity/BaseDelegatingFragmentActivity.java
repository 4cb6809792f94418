/*
 * Forwards the activity's lifecycle, menu callbacks, activity results and drop-down clicks to a
 * single ActivityDelegate built in onCreate. Every other method depends on onCreate having created
 * the delegate first. On start, resume and activity results, the superclass runs before the
 * delegate. On stop and destroy, the delegate runs before the superclass, so it finishes its work
 * while the activity is still whole.
 */
package com.lorrilio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * A screen run with the shared behaviour of ActivityDelegate: orientation, embedded player,
 * search and the common menu, the startup checks on every resume, song row menus and the results
 * of the screens the delegate opens.
 */
public abstract class BaseDelegatingFragmentActivity extends SherlockFragmentActivity {

    /**
     * Null until onCreate runs, and owned by this activity for its whole life.
     */
    protected ActivityDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = new ActivityDelegate(this);
        // At creation the delegate's onResume runs once; each later resume of the activity calls
        // delegate.onPostCreate instead.
        delegate.onResume();
        delegate.setEmbeddedPlayerEnabled(true);
    }

    public void setupActionBar(ActionBar actionBar) {
        delegate.setupActionBar(actionBar, true);
    }

    public final void hideKeyboard() {
        delegate.hideKeyboard();
    }

    @Override
    protected void onStart() {
        super.onStart();
        delegate.onStart();
    }

    @Override
    protected void onStop() {
        // The delegate stops before the framework's onStop, the reverse of the order used in
        // onStart.
        delegate.onStop();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate.onPostCreate();
    }

    @Override
    protected void onDestroy() {
        delegate.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The superclass handles the result first, then the delegate gets the same request code,
        // result code and data.
        delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return delegate.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The delegate gets the first chance, and the superclass sees the item only when the
        // delegate returns false.
        return delegate.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    public void onClickDropDown(View view) {
        delegate.onClickDropDown(view);
    }
}
