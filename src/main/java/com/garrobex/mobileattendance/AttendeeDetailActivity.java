/*
 * Shows one attendee passed in the intent extra attendee_value: name (or id when there is no
 * name), check-in and check-out times, a list of every stored field with its value, and a photo.
 * initUI wires the toolbar and image clicks, then calls processExtraData, which reads the extra
 * and fills the views. processExtraData runs again for a new intent, and initUI runs again after a
 * configuration change. The photo is looked up at its stored path and, if missing, under the
 * folder HashImageTool gives for its file name. Tapping it opens a screen-sized copy in an overlay
 * that a second tap hides.
 */
package com.garrobex.mobileattendance;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.mobileattendance.attendee_register.AttendeeRegisterDataProvider;
import com.garrobex.utils.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Timer;
import java.util.TimerTask;

public class AttendeeDetailActivity extends AppCompatActivity {

    static final int REQUEST_TAKE_PHOTO = 1;
    String mCurrentPhotoPath;
    String dbName;
    String imageFilePath;
    /**
     * The attendee from the current intent; it is replaced on each processExtraData and read when
     * the photo is tapped.
     */
    Attendee person;
    AttendeeRegisterDataProvider dataProvider;
    ImageView image;
    ImageView fullScreenContainer;
    TimerTask taskfinish;
    Timer timerFinish;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendee_detail);
        MainActivity.gLogger.putt("AttendeeRegisterDetailActivity. ronCreate\n");
        initUI();
    }

    /**
     * setToolbar must come before getSupportActionBar, which returns the toolbar set there.
     * processExtraData runs last because it fills views looked up from the current layout.
     */
    void initUI(){
        setToolbar();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        fullScreenContainer = (ImageView) findViewById(R.id.full_screen_container);
        fullScreenContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullScreenContainer.setVisibility(View.GONE);
            }
        });

        image = (ImageView) findViewById(R.id.image_paralax);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFullScreenImage(person);
                fullScreenContainer.setVisibility(View.VISIBLE);
            }
        });

        processExtraData();

    }
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // The layout is inflated again and initUI re-run because the view and listener references
        // held in fields belong to the replaced layout.
        setContentView(R.layout.attendee_detail);
        initUI();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MainActivity.gLogger.putt("AttendeeRegisterDetailActivity. onNewIntent\n");
        // setIntent makes getIntent in processExtraData return this intent rather than the one
        // that first started the activity.
        setIntent(intent);
        processExtraData();
    }


    private void processExtraData() {
        MainActivity.gLogger.putt("AttendeeRegisterDetailActivity. processExtraData\n");
        person = (Attendee) getIntent().getSerializableExtra("attendee_value");
        // Without an attendee there is nothing to show, so the activity closes.
        if (person == null) {
            finish();
            return;
        }
        ImageView image = (ImageView) findViewById(R.id.image_paralax);
        TextView textName = (TextView) findViewById(R.id.person_id);
        if (person.getStrName() != null) {
            textName.setText(person.getStrName());
        } else {
            textName.setText(person.getStrId());
        }
        TextView textCheckedIn = (TextView) findViewById(R.id.person_checkedin);
        textCheckedIn.setText(person.getStrCheckedIn());
        TextView textCheckedOut = (TextView) findViewById(R.id.person_checkedout);
        textCheckedOut.setText(person.getStrCheckedOut());

        RecyclerView recycler = (RecyclerView) findViewById(R.id.recyclerView);
        recycler.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recycler.setLayoutManager(llm);

        // A new FieldAdapter takes the attendee's field names and values as they are at this
        // moment.
        recycler.setAdapter(new FieldAdapter(person));
        recycler.getAdapter().notifyDataSetChanged();

        // The stored photo path already starts with MEDIA_PIC_PATH.
        String strFileFullName = person.getStrPhotoFile();
        if (strFileFullName == null) {
            return;
        }
        File file = new File(strFileFullName);
        if (!file.exists()) {
            String strImageName = DownloadImagesTask.getURLFile(person.getStrPhotoFile());
            strFileFullName = HashImageTool.getOutputFolderForFile(strImageName) + strImageName;
            MainActivity.gLogger.putt("ItemCardView draw image: %s\n", strFileFullName);
        }

        // When the file is in neither place, the image view keeps whatever it already shows.
        File f = new File(strFileFullName);
        if (f.exists()) {
            Bitmap dw =decodeFile(f);
            image.setImageBitmap(dw);
        }
    }

    /**
     * Decodes in two passes: the first reads only the image bounds, and the second uses a
     * power-of-two sample size chosen so both sides stay at least 340 pixels where possible.
     * Example: 2000x1500 halves to 1000x750 (scale 2), then to 500x375 (scale 4); another halving
     * would give 250, so 4 is used. An image under 680 pixels on either side keeps scale 1.
     * Returns null if the file cannot be opened.
     */
    private Bitmap decodeFile(File f){
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, o);
            final int REQUIRED_SIZE = 340;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            // halve the sample size until either side would drop below REQUIRED_SIZE
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE
                        || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
        } catch (FileNotFoundException e) {}
        return null;
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Checks by exact file name whether a file is in MEDIA_PIC_TAKEN; a missing or unreadable
     * folder gives a null listing and so false.
     */
    private boolean isImageExist(String dbName) {
        MainActivity.gLogger.putt("AttendeeRegisterDetailActivity. isImageExist\n");
        File currentDir = new File(Constants.MEDIA_PIC_TAKEN);
        File[] files = currentDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().equals(dbName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen, and the event is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists every entry of the attendee's field map as one editable row, with the field name as
     * the row's hint.
     */
    class FieldAdapter extends RecyclerView.Adapter<FieldAdapter.ViewHolder> {
        String m_Header[];
        String m_Values[];

        public class ViewHolder extends RecyclerView.ViewHolder {
            EditText m_personField;
            TextInputLayout m_PersonTextInput;

            ViewHolder(View itemView) {
                super(itemView);
                m_personField = (EditText) itemView.findViewById(R.id.person_field);
                m_PersonTextInput = (TextInputLayout) itemView.findViewById(R.id.person_field_name);
            }
        }

        //FieldAdapter constructor
        FieldAdapter(Attendee attendee) {

            // Both arrays come from the same map and are paired by index, so row i shows the value
            // stored under name i.
            m_Header = attendee.getHeader().clone();
            m_Values = attendee.getValues().clone();
        }

        @Override
        public int getItemCount() {
            return m_Header.length;
        }

        @Override
        public FieldAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.detailed_item_info_field, viewGroup, false);
            FieldAdapter.ViewHolder pvh = new FieldAdapter.ViewHolder(v);
            return pvh;
        }


        @Override
        public void onBindViewHolder(FieldAdapter.ViewHolder personViewHolder, int position) {
            personViewHolder.m_personField.setText(m_Values[position]);
            personViewHolder.m_PersonTextInput.setHint(m_Header[position]);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }
    }

    private void loadFullScreenImage(Attendee person) {
        MainActivity.gLogger.putt("AttendeeDetailActivity. loadFullScreenImage %s\n",person.strPhotoFile);
        String strFileFullName = person.getStrPhotoFile();
        // A null path becomes empty so new File does not throw. An empty path skips the fallback
        // lookup and does not exist, so the not-found placeholder is shown.
        if (strFileFullName == null) strFileFullName = "";
        File file = new File(strFileFullName);
        if (!file.exists() && strFileFullName.length() > 0) {
            String strImageName = DownloadImagesTask.getURLFile(person.getStrPhotoFile());
            strFileFullName = HashImageTool.getOutputFolderForFile(strImageName) + strImageName;
            MainActivity.gLogger.putt("ItemCardView draw image: %s\n", strFileFullName);
        }
        File f = new File(strFileFullName);
        // The display's pixel width and height are the target size passed to the BitmapUtils
        // decoders, for both the photo and the placeholder.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        if (f.exists()) {
            Bitmap bitmapOrg = BitmapUtils.decodeSampledBitmapFromFile(strFileFullName, width, height);
            fullScreenContainer.setImageBitmap(bitmapOrg);
        }else {
            fullScreenContainer.setImageBitmap(BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.attendee_photo_not_found, width, height));
        }

    }
}
