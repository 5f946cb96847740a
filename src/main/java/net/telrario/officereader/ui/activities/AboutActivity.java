/*
 * Hosts the about screen. It inflates the layout, sets the action bar title and back arrow, and
 * shows an AboutFragment, reusing one the fragment manager already holds after recreation. Billing
 * state changes are forwarded to that fragment, and purchase() logs an event before starting the
 * subscription flow.
 */
package net.telrario.officereader.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import net.telrario.officereader.R;
import net.telrario.officereader.global.InAppBillingHelper;
import net.telrario.officereader.ui.ViewBindingFactory;
import net.telrario.officereader.ui.fragments.AboutFragment;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

public class AboutActivity extends BaseActivity {
    public AboutFragment aboutFragment;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        // With CLEAR_TOP, an existing about screen in the task is brought forward and the
        // activities above it are finished, instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewBindingFactory.getActivityAboutBinding(this);

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(getString(R.string.lbl_about));
            ab.setHomeAsUpIndicator(R.drawable.ic_back_arrow_24dp);
        }

        // After recreation the fragment manager restores the fragment itself, and adding another
        // would put a second one in the same container.
        Fragment existingFragment = getSupportFragmentManager().findFragmentById(R.id.activity_about_content);
        if (existingFragment instanceof AboutFragment) {
            aboutFragment = (AboutFragment) existingFragment;
        } else {
            aboutFragment = AboutFragment.newInstance();
            super.replaceFragment(aboutFragment, R.id.activity_about_content, getString(R.string.lbl_about), false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only finishes this activity; it does not navigate to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPurchaseStateChanged(boolean isSubscribed) {
        super.onPurchaseStateChanged(isSubscribed);
        // Skips the refresh while the fragment is not attached.
        if (aboutFragment != null && aboutFragment.isAdded()) {
            aboutFragment.refreshPurchaseState();
        }
    }

    public void purchase() {
        logEvent("APP_PURCHASE_START");
        InAppBillingHelper.purchaseSubscription(this, new PurchaseCallback(this, (byte) 0));
    }

}
