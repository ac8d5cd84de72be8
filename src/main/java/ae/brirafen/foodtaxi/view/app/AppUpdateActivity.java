/*
 * Downloads a new APK of the app into a "Food Taxi" folder on external storage, shows progress
 * while it arrives, and then lets the user hand the file to the system installer. onCreate removes
 * any earlier copy and then calls checkAndCreateDirectory, which either starts the download or
 * asks for the write-storage permission. If that permission is granted, onRequestPermissionsResult
 * starts the download instead. DownloadFileAsync streams the file on a background thread and
 * pushes percentages to the progress bar and label; on success it reveals the install button,
 * whose click opens the saved file through a FileProvider URI.
 */
package ae.brirafen.foodtaxi.view.app;

import ae.brirafen.foodtaxi.R;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUpdateActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView installBtn;
    private ProgressBar progressBar;
    private TextView percentTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update);
        initViews();
        // Deleting a copy left from an earlier run means a stale APK is not what a later install
        // click picks up.
        File file = new File(getDownloadDirectory(), "foodtaxi.apk");
        if (file.exists()) file.delete();
        checkAndCreateDirectory();
    }


    private void initViews() {
        installBtn = findViewById(R.id.install_btn);
        installBtn.setOnClickListener(this);
        progressBar = findViewById(R.id.progress_bar);
        percentTv = findViewById(R.id.percent_tv);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.install_btn) {
            File file = new File(getDownloadDirectory(), "foodtaxi.apk");
            if (file.exists()) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    // The authority passed is the package name, so a FileProvider must be declared
                    // under that same authority; if the lookup throws, the catch below only logs
                    // it.
                    Uri sharedFileUri = FileProvider.getUriForFile(this, getPackageName(), file);

                    intent.setDataAndType(sharedFileUri, "application/vnd.android.package-archive");
                    // Grants the installer read access to the content URI; without it the package
                    // installer could not open the file.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
    }

    public void checkAndCreateDirectory() {
        // Runtime permission check on API 23 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below API 23 the permission is granted at install time, so the download starts
            // directly.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                startDownloading();
            }
        } else {
            startDownloading();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startDownloading();
        }
    }

    private void startDownloading() {
        String path = getDownloadDirectory();
        File file = new File(path);
        // mkdir creates only the last folder level, so the second exists() check stops the
        // download when the folder could not be made.
        if (!file.exists()) file.mkdir();
        if (file.exists()) new DownloadFileAsync().execute(file);
    }

    private String getDownloadDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+ "Food Taxi";
    }


    /**
     * The type parameters are the target folder as input, percentage strings as progress, and the
     * saved path as the result, or null on any failure.
     */
    class DownloadFileAsync extends AsyncTask<File, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(File... path) {
            int count;
            try {
                URL url = new URL("http://downloads.example/app/release.apk");
                File outPutFile = new File(path[0].getPath(), "foodtaxi.apk");

                HttpURLConnection httpConnect = (HttpURLConnection) url.openConnection();
                int statusCode = httpConnect.getResponseCode();

                // Any status other than 200 skips writing and falls through to return null, so the
                // install button is not shown.
                if (statusCode == HttpURLConnection.HTTP_OK){
                    int lengthOfFile = httpConnect.getContentLength();

                    FileOutputStream outPutStream = new FileOutputStream(outPutFile);
                    InputStream in = httpConnect.getInputStream();
                    byte data[] = new byte[1024];
                    long total = 0;
                    // read returns -1 at end of stream, which ends the loop; each chunk is counted
                    // before it is written.
                    while ((count = in.read(data)) > 0) {
                        total += count;
                        // publishing the progress....
                        publishProgress(""+(int)((total*100)/lengthOfFile));
                        outPutStream.write(data, 0, count);
                    }
                    outPutStream.close();
                    return outPutFile.getPath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progressValues) {
            super.onProgressUpdate(progressValues);
            // Runs on the UI thread; the string from publishProgress is parsed back to an int for
            // the bar.
            progressBar.setProgress(Integer.parseInt(progressValues[0]));
            percentTv.setText(progressValues[0]+"%");
        }

        @Override
        protected void onPostExecute(String fileUrl) {
            // A null path means the download failed or was not written, so the install button is
            // shown only on success.
            if (fileUrl != null) installBtn.setVisibility(View.VISIBLE);
        }
    }
}
