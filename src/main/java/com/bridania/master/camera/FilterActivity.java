/*
 * Hosts the photo edit flow. onCreate adds a FilterFragment built from the launch extras; when it
 * reports a saved image, the activity either swaps in a PhotoShareFragment or finishes. The saved
 * image's URI survives recreation and is returned as the result in finish, which also starts
 * CameraActivity unless the screen was opened from outside. The share fragment calls shareImage,
 * which builds a dialog whose buttons fire send intents for that URI. At most one dialog is held
 * in mDialog: both show methods dismiss the previous one first, and onDestroy closes it.
 */
package com.bridania.master.camera;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.CustomTypeface;
import com.bridania.master.util.CustomTypefaceSpan;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestStateDrawable;

public class FilterActivity extends BaseActivity implements FilterFragment.Callback, PhotoShareFragment.Callback {
    private Dialog mDialog;
    /**
     * Stays null until onImageSaved. When set, finish returns it to the caller.
     */
    private Uri mImageUri;
    private boolean mShowShare;
    /**
     * When false, finishing reopens CameraActivity.
     */
    private boolean mOpenedFromOutside = false;


    /**
     * Builds the launch intent; onCreate reads Source and Data with getExtraOrThrow. ScreenWidth
     * and RegulatorWidth are not put here, so both default to -1 and the short FilterFragment
     * factory is used.
     */
    public static Intent createIntentFromCroppedImage(Context context, Uri data, boolean autoSave, boolean showShare, boolean openedFromOutside) {
        Intent intent = new Intent(context, FilterActivity.class);
        intent.putExtra("Source", "CroppedImage");
        intent.putExtra("Data", data);
        intent.putExtra("AutoSave", autoSave);
        intent.putExtra("ShowShare", showShare);
        intent.putExtra("OpenedFromOutside", openedFromOutside);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawerAllEnabled(false);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        setTitle(R.string.camera_edit_photo);

        Bundle extras = getIntent().getExtras();
        mShowShare = BundleChecker.getExtra("ShowShare", true, extras);
        mOpenedFromOutside = BundleChecker.getExtra("OpenedFromOutside", false, extras);
        // On recreation the fragment manager brings back the existing FilterFragment itself. Only
        // the saved URI is read back, and no new fragment is added.
        if (savedInstanceState != null) {
            mImageUri = savedInstanceState.getParcelable("ImageUri");
        }

        if (savedInstanceState == null) {
            String source = BundleChecker.getExtraOrThrow("Source", String.class, extras);
            Uri data = BundleChecker.getExtraOrThrow("Data", Uri.class, extras);
            boolean autoSave = BundleChecker.getExtra("AutoSave", false, extras);
            int screenWidth = BundleChecker.getExtra("ScreenWidth", -1, extras);
            int regulatorWidth = BundleChecker.getExtra("RegulatorWidth", -1, extras);

            FilterFragment fragment;
            // The short factory is used only when both widths are -1. If either width was passed,
            // both go to the long factory, so a lone width arrives with -1 for the other.
            if (screenWidth == -1 && regulatorWidth == -1) {
                fragment = FilterFragment.newInstance(source, data, autoSave);
            } else {
                fragment = FilterFragment.newInstance(source, data, autoSave, screenWidth, regulatorWidth);
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_frame, fragment);
            ft.commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("ImageUri", mImageUri);
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Looks up the platform's up-arrow view by its android id name. When it isn't found, the
        // view is null and the tint is skipped.
        ImageView upImageView = (ImageView) findViewById(Resources.getSystem().getIdentifier("up", "id", "android"));

        if (upImageView != null) {
            Drawable d = upImageView.getDrawable();
            if (d != null) {
                int color = getResources().getColor(R.color.white);
                // Passes white as both colors with SRC_ATOP, which keeps the arrow's shape and
                // replaces its color.
                FestStateDrawable fsd = new FestStateDrawable(new Drawable[]{d}, color, color, PorterDuff.Mode.SRC_ATOP);
                upImageView.setImageDrawable(fsd);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 closes this screen; other results are ignored.
        if (requestCode == 1) {
            finish();
        }
    }

    @Override
    public void setTitle(int titleId) {
        // Every title set by resource id gets the custom bold typeface over its full length.
        SpannableString s = new SpannableString(getString(titleId));
        s.setSpan(new CustomTypefaceSpan(this, CustomTypeface.CAVIAR_DREAMS_BOLD), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        super.setTitle(s);
    }

    @Override
    public void finish() {
        // The result is set only when an image was saved; otherwise the activity's default
        // canceled result stands.
        if (mImageUri != null) {
            Intent data = new Intent();
            data.putExtra(android.content.Intent.EXTRA_STREAM, mImageUri);
            data.setData(mImageUri);

            setResult(RESULT_OK, data);
        }

        if(!mOpenedFromOutside) {
            // Starts the camera screen before closing, so an in-app flow lands back there.
            Intent intent = new Intent(this, CameraActivity.class);
            startActivity(intent);
        }

        super.finish();
    }

    @Override
    public void onComplete() {
        finish();
    }

    @Override
    public void onImageSaved(Uri uri) {
        mImageUri = uri;

        // With sharing on, the share fragment replaces the filter fragment in the same container.
        // Without it, the screen closes and returns the URI.
        if (mShowShare) {
            setTitle(R.string.camera_share_photo);
            PhotoShareFragment fragment = PhotoShareFragment.newInstance(mImageUri);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, fragment);
            ft.commit();
        } else {
            finish();
        }
    }

    /**
     * Shows a cancelable dialog whose OK button opens an email chooser. The mail is addressed to
     * the email from the active app preferences and carries the saved image. The dialog itself
     * stays open when OK is tapped.
     */
    private void shareFestEmail() {
        View emailView = LayoutInflater.from(this).inflate(R.layout.camera_fest_email_dialog, null);

        FestButton okBtn = (FestButton) emailView.findViewById(R.id.camera_fest_email_dialog_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{
                        PreferencesFactory.getActiveAppPreferences().getFestEmail()
                });
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.camera_fest_email_subject));
                i.putExtra(Intent.EXTRA_TEXT, getString(R.string.camera_fest_email_body));
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_STREAM, mImageUri);
                startActivity(Intent.createChooser(i, "Email Photo!"));
            }
        });

        showCancelableDialog(emailView);
    }

    @Override
    public void shareImage() {
        View shareView = LayoutInflater.from(this).inflate(R.layout.camera_share_dialog, null);

        Button festEmail = (Button) shareView.findViewById(R.id.camera_share_btn_fest_email);

        // The button is shown only when its title string is non-empty. Otherwise its visibility
        // stays as inflated.
        if (!TextUtils.isEmpty(getString(R.string.camera_fest_email_btn_title))) {
            festEmail.setVisibility(View.VISIBLE);
            festEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    shareFestEmail();
                }
            });
        }

        Button noBtn = (Button) shareView.findViewById(R.id.camera_share_btn_no);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        Button emailBtn = (Button) shareView.findViewById(R.id.camera_share_btn_email);
        emailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();

                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL, "");
                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.camera_share_email_subject));
                i.putExtra(Intent.EXTRA_TEXT, getString(R.string.photo_bingo_share_msg));
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_STREAM, mImageUri);
                startActivity(Intent.createChooser(i, getString(R.string.camera_share_email_title)));
            }
        });

        Button socializeBtn = (Button) shareView.findViewById(R.id.camera_share_btn_socialize);
        socializeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.photo_bingo_share_msg));
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, mImageUri);
                startActivity(Intent.createChooser(intent, getString(R.string.camera_share)));
            }
        });

        Button instagramBtn = (Button) shareView.findViewById(R.id.camera_share_btn_instagram);
        instagramBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If the target app is missing, the button opens its store page and leaves the
                // share dialog open. The store link is tried first, and the web page is the
                // fallback when no activity handles it.
                if (appInstalledOrNot("com.instagram.android")) {
                    dismissDialog();

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT, getString(R.string.photo_bingo_share_msg));
                    share.setType("image/jpeg");
                    share.putExtra(Intent.EXTRA_STREAM, mImageUri);
                    // setPackage limits the chooser to that one app.
                    share.setPackage("com.instagram.android");
                    startActivity(Intent.createChooser(share, getString(R.string.camera_share)));
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.instagram.android")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.instagram.android")));
                    }
                }
            }
        });

        // This dialog ignores back presses and outside taps, so it closes only through its
        // buttons.
        showDialog(shareView);
    }

    private void showDialog(View view) {
        dismissDialog();
        mDialog = new Dialog(this, R.style.Theme_Dialog_Backgroundless);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);
        mDialog.setCancelable(false);
        mDialog.show();
    }

    private void showCancelableDialog(View view) {
        dismissDialog();
        mDialog = new Dialog(this, R.style.Theme_Dialog_Backgroundless);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);
        mDialog.setCancelable(true);
        mDialog.show();
    }

    /**
     * Does nothing when no dialog is open. Clearing the field lets the show methods and onDestroy
     * call this without checking.
     */
    private void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * The app counts as installed when getPackageInfo succeeds; NameNotFoundException means the
     * package is absent.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager packageManager = getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
