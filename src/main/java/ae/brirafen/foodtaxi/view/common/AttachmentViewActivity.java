/*
 * Shows one image, loaded with Glide from the url passed in the Intent's "url" extra, with a back
 * button that leaves the screen.
 */
package ae.brirafen.foodtaxi.view.common;

import ae.brirafen.foodtaxi.R;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class AttachmentViewActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment_view);
        findViewById(R.id.back_btn).setOnClickListener(this);

        String url = getIntent().getStringExtra("url");
        ImageView imageView = findViewById(R.id.image_view);
        // Glide loads the image off the main thread and ties the request to this activity's
        // lifecycle, so the request stops if the activity is destroyed.
        Glide.with(this).load(url).into(imageView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            onBackPressed();
        }
    }
}
