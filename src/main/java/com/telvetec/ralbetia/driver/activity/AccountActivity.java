/*
 * Shows the logged-in driver's greeting, email, phone and stored profile picture, and lets the
 * menu open the edit screens or sign out after a confirmation. Taking a new picture runs as a
 * chain: ask for the camera permission if missing, create a temp JPEG in the app's external files
 * directory and remember its path, launch the camera with a FileProvider URI, then in
 * onActivityResult decode, rotate, crop and round the image on a background thread before saving
 * it through Driver and reloading the image view. The remembered path is saved in the instance
 * state so the chain survives the activity being recreated while the camera is open.
 * displayUserInfo reads Driver.getCurrentUser() each time and is rerun from onRestart and
 * onNewIntent so that changes made on other screens show up here.
 */
package com.telvetec.ralbetia.driver.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.GoogleApiClient;
import com.telvetec.ralbetia.driver.Driver;
import com.telvetec.ralbetia.driver.DriverAppService;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.utility.Helper;
import com.telvetec.ralbetia.sdk.utility.AlertUtils;
import com.telvetec.ralbetia.sdk.utility.BitmapUtils;
import com.telvetec.ralbetia.sdk.utility.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountActivity extends BaseActivity
{
    // Logs

    @SuppressWarnings("unused")
    private static final String LOG_TAG = AccountActivity.class.getSimpleName();

    /**
     * Timestamp for temp picture names: eight date digits, an underscore and six time digits.
     */
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss");

    /**
     * Request codes that tell the permission callback apart from the camera result.
     */
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 1;
    private static final int REQUEST_CODE_CAMERA_CAPTURE = 2;

    private static final String FILE_NAME_TEMP_PICTURE_FILE = "tempPictureFile";
    private static final String FILE_EXTENSION_TEMP_PICTURE_FILE = ".jpg";

    /**
     * Bundle key for mCurrentPhotoPath, kept across recreation while the camera is open.
     */
    private static final String KEY_TEMP_PICTURE_FILE_PATH = "tempPictureFilePath";

    /**
     * Side in pixels of the final square picture, and the lower bound used when picking the decode
     * sample size.
     */
    private static final int SIZE_PICTURE = 600;

    // Fields

    private GoogleApiClient mGoogleApiClient;
    private TextView mTextViewHello;
    private ImageView mImageViewProfilePicture;
    private TextView mTextViewMailAddress;
    private TextView mTextViewPhoneNumber;
    /**
     * Path the camera writes to: set by createImageFile, restored from the bundle, read in
     * onActivityResult.
     */
    private String mCurrentPhotoPath;

    // Override

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        // Set up toolbar
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Display user info
        mTextViewHello = findViewById(R.id.activity_account_textView_hello);
        mTextViewHello.setTypeface(null, Typeface.BOLD);
        mImageViewProfilePicture = findViewById(R.id.activity_account_imageView_profile);
        mTextViewMailAddress = findViewById(R.id.activity_account_textView_email);
        mTextViewPhoneNumber = findViewById(R.id.activity_account_textView_phoneNumber);

        // Restores the path so a capture that finishes after recreation can still locate its file.
        if (savedInstanceState != null)
        {
            mCurrentPhotoPath = savedInstanceState.getString(KEY_TEMP_PICTURE_FILE_PATH);
        }

        // Shows cached user data first; fetchUserInformations follows.
        displayUserInfo();

        fetchUserInformations();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if (mGoogleApiClient != null)
        {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onRestart()
    {
        // Runs when returning from UpdateAccountActivity or any other screen started from here.
        super.onRestart();
        // Back from UpdateAccountActivity, which may have changed the driver.
        displayUserInfo();
    }

    @Override
    protected void onStop()
    {
        if (mGoogleApiClient != null)
        {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // May store null when no capture has started; onActivityResult treats that as a storage
        // error.
        outState.putString(KEY_TEMP_PICTURE_FILE_PATH, mCurrentPhotoPath);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        displayUserInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.account, menu);

        // Hide crash button
        menu.findItem(R.id.activity_account_crash).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back button.
                onBackPressed();
                return true;

            case R.id.activity_account_menuItemChangeInfos:
            {
                startActivity(UpdateAccountActivity.createIntent(this));
                return true;
            }

            case R.id.activity_account_menuItemChangePassword:
            {
                startActivity(new Intent(AccountActivity.this, UpdatePasswordActivity.class));
                return true;
            }

            case R.id.activity_account_menuItemLogOut:
            {
                // Only the affirmative button has a listener, so sign-out happens only on
                // confirmation.
                AlertUtils.showAlertDialog(this,
                        null,
                        getString(R.string.activity_account_signOutConfirm),
                        null,
                        null,
                        null,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                signUserOut();
                            }
                        },
                        null);
                return true;
            }

            case R.id.activity_account_crash:
            {
                // Forces a crash through Crashlytics.
                Crashlytics.getInstance().crash();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onButtonClicked(View view)
    {
        switch (view.getId())
        {
            // Only the take-picture button is handled; any other id is ignored.
            case R.id.activity_account_button_takePicture:
                dispatchTakePictureIntent();
                break;

            default:
                break;
        }
    }

    private void dispatchTakePictureIntent()
    {
        // Without the permission this asks for it and returns; onRequestPermissionsResult calls
        // this method again once it is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_PERMISSION);
            return;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null)
        {
            // Create the File where the photo should go
            File photoFile = null;
            try
            {
                // On failure photoFile stays null, a toast is shown and no camera is launched.
                photoFile = createImageFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                Utils.showToast(this, getString(R.string.activity_account_storageError));
            }
            // Continue only if the File was successfully created
            if (photoFile != null)
            {
                try
                {
                    // FileProvider.getUriForFile throws when no provider matches this authority
                    // (package name plus ".provider"); the catch below reports it as a storage
                    // error.
                    Uri photoURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // The camera writes the full-size image to the file; the result intent is not
                    // needed.
                    startActivityForResult(takePictureIntent, REQUEST_CODE_CAMERA_CAPTURE);
                }
                catch (Exception e)
                {
                    Utils.showToast(this, getString(R.string.activity_account_storageError));
                }
            }
        }
        else
        {
            Utils.showToast(this, getString(R.string.activity_account_cameraNotFound));
        }
    }

    private File createImageFile() throws IOException
    {
        // Create an image file name

        String imageFileName = "JPEG_" + DATE_FORMAT.format(new Date()) + "_";
        // getExternalFilesDir may return null when storage is unavailable, in which case
        // createTempFile falls back to the system temp directory.
        File storageDir = getExternalFilesDir(null);
        // createTempFile inserts random characters between prefix and suffix, so two captures in
        // the same second still get distinct files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                FILE_EXTENSION_TEMP_PICTURE_FILE, /* suffix */
                storageDir      /* directory */
        );

        // Keep the path to decode the picture once captured
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only a granted camera request retries; a denial or any other request code goes to the
        // superclass.
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            dispatchTakePictureIntent();
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data)
    {
        // A cancelled or failed capture is ignored; the saved path is left unchanged.
        if (resultCode != RESULT_OK)
        {
            return;
        }

        switch (requestCode)
        {
            case REQUEST_CODE_CAMERA_CAPTURE:
            {
                // Empty when no file was created for this capture.
                if (TextUtils.isEmpty(mCurrentPhotoPath))
                {
                    Utils.showToast(this, getString(R.string.activity_account_storageError));
                    return;
                }
                // Decoding, rotating and scaling run off the main thread.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Reads the field once so the whole job works on one path.
                            String path = mCurrentPhotoPath;

                            final BitmapFactory.Options options = new BitmapFactory.Options();
                            // Reads only the dimensions into outWidth/outHeight without allocating
                            // pixels, then decodes at the largest power-of-two reduction that keeps
                            // both sides at least SIZE_PICTURE.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(path, options);
                            options.inSampleSize = 1;
                            // Example: a 3000x4000 photo has min 3000; 3000/2=1500 and 3000/4=750
                            // pass, 3000/8=375 fails, so inSampleSize is 4 and the decode is
                            // 750x1000. If the bounds read fails, outWidth is negative, the loop
                            // never runs and inSampleSize stays 1.
                            while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= SIZE_PICTURE)
                            {
                                options.inSampleSize *= 2;
                            }
                            options.inJustDecodeBounds = false;

                            Bitmap bitmapOriginal = BitmapFactory.decodeFile(path, options);
                            // An empty or unreadable file decodes to null.
                            if (bitmapOriginal == null)
                            {
                                Utils.showToast(AccountActivity.this, getString(R.string.activity_account_storageError));
                                return;
                            }

                            ExifInterface exif = new ExifInterface(path);
                            String exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                            // A missing orientation tag is treated as normal.
                            int orientation = (exifOrientation != null) ? Integer.parseInt(exifOrientation) : ExifInterface.ORIENTATION_NORMAL;

                            int rotate = 0;
                            // Only the three pure rotations are mapped; any other orientation
                            // value leaves rotate at 0.
                            switch (orientation)
                            {
                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    rotate = 90;
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    rotate = 180;
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    rotate = 270;
                                    break;
                                default:
                                    break;
                            }

                            //rotate
                            Matrix matrix = new Matrix();
                            // Rotating about the centre; for 90 or 270 degrees createBitmap below
                            // swaps width and height, e.g. 750x1000 becomes 1000x750.
                            matrix.setRotate(rotate, bitmapOriginal.getWidth() / 2f, bitmapOriginal.getHeight() / 2f);

                            Bitmap bitmapRotated = Bitmap.createBitmap(bitmapOriginal, 0, 0, bitmapOriginal.getWidth(), bitmapOriginal.getHeight(), matrix, true);

                            // Scales so the shorter side fills SIZE_PICTURE and crops the centre,
                            // e.g. 1000x750 gives a 600x600 square from the middle.
                            Bitmap bitmapScaledSquare = ThumbnailUtils.extractThumbnail(bitmapRotated, SIZE_PICTURE, SIZE_PICTURE);

                            Bitmap bitmapScaledRound = BitmapUtils.roundBitmapFromSquareBitmap(bitmapScaledSquare);

                            // Stores the rounded picture, then ProfilePictureLoader reloads it
                            // from storage into the image view.
                            Driver.saveCustomerProfilePicture(mImageViewProfilePicture.getContext(), bitmapScaledRound);
                            new Utils.ProfilePictureLoader(mImageViewProfilePicture).execute();

                        }
                        catch (IOException e)
                        {
                            Utils.showToast(AccountActivity.this, getString(R.string.activity_account_storageError));
                            e.printStackTrace();
                        }
                    }
                }).start();

                break;
            }

            default:
                break;
        }
    }

    private void fetchUserInformations()
    {
    }

    private void displayUserInfo()
    {
        // Greeting is the hello string, a space and the first name.
        String hello = getString(R.string.activity_account_hello) + " " + Driver.getCurrentUser().getFirstName();
        mTextViewHello.setText(hello);

        mTextViewMailAddress.setText(Driver.getCurrentUser().getEmail());

        mTextViewPhoneNumber.setText(Driver.getCurrentUser().getPhoneNumber());

        Bitmap bitmap = Driver.loadCustomerProfilePicture(this);
        if (bitmap != null)
        {
            // The stored bitmap is squared then rounded, giving the same shape as a freshly
            // captured picture.
            mImageViewProfilePicture.setImageBitmap(BitmapUtils.roundBitmapFromSquareBitmap(BitmapUtils.squareBitmap(bitmap)));
        }
    }

    private void signUserOut()
    {
        // The service is stopped before the session is cleared, then the splash screen is opened
        // with its log-out intent.
        DriverAppService.doStopService(this);
        Helper.logOut();

        startActivity(SplashActivity.createIntentLogOut(AccountActivity.this));
    }
}
