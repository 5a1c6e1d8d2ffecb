/*
 * Lists the audio files saved in the app's Merged folder on external storage, newest first, and
 * lets the user play, share, delete or rename each one. getRingtones fills the static ringtones
 * list with file names stripped of their extension. The adapter binds that list, and each action
 * rebuilds the full path by adding "/" and ".mp3" back to the stored name. The list is reloaded in
 * onCreate and in every onResume, so files made by BirthDaySongActivity, started from the floating
 * button, appear on return. refreshRingAdapter shows the empty-state text whenever the list has no
 * entries.
 */
package obdelio.birthdaysongmaker.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;

import obdelio.birthdaysongmaker.R;
import obdelio.birthdaysongmaker.Utils.Const;

public class FirstActivity extends AppCompatActivity implements View.OnClickListener{

    public FloatingActionButton fabNew;
    public RecyclerView ringtoneList;
    public RingAdapter adapter;
    public RelativeLayout backButton;
    public TextView emptyView;
    /**
     * Static, so every instance of this activity shares one list. It holds names without
     * extension, in the order getRingtones sorted them.
     */
    public static ArrayList<String> ringtones = new ArrayList<>();
    /**
     * Folder of the listed files. getRingtones sets it, and the play and share handlers reuse it.
     */
    public String mergedPath;
    /**
     * Result of the last duplicate-name check in the rename dialog. It is a field because the
     * anonymous click listener assigns it.
     */
    public boolean nameClash = false;
    public AdView adView;

    /**
     * Must run after setContentView, since each lookup searches the inflated act_first layout.
     * Both buttons route their clicks to this activity's onClick.
     */
    private void findViews() {
        backButton = findViewById(R.id.back);
        fabNew = findViewById(R.id.fabNew);
        ringtoneList = findViewById(R.id.recyleToneList);
        emptyView = findViewById(R.id.emptyView);

        backButton.setOnClickListener(FirstActivity.this);
        fabNew.setOnClickListener(FirstActivity.this);
    }

    /**
     * Clears the list first, so when the folder cannot be read the screen shows an empty list
     * rather than stale names.
     */
    private void getRingtones() {
        try {
            ringtones.clear();
            mergedPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+getResources().getString(R.string.app_name)+"/Merged";
            final File mergedFiles = new File(mergedPath);

            // listFiles returns null when the path is not a readable directory. Arrays.sort then
            // throws the NullPointerException caught below, so no names are added.
            File[] files = mergedFiles.listFiles();

            // newest first
            Arrays.sort(files, new Comparator<File>() {

                // Orders by descending modification time: a file stamped 2000 sorts before one
                // stamped 1000 because compare returns -1. Equal times return 0 and keep their
                // relative order, since sorting an object array is stable.
                @Override
                public int compare(File f1, File f2) {

                    if(f1.lastModified() > f2.lastModified()) {

                        return -1;
                    } else if(f1.lastModified() < f2.lastModified()) {

                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            // Each name goes through Const.removeExtension. The play, share, delete and rename
            // paths later assume an ".mp3" extension when they rebuild the file path.
            for (File file : files) {
                ringtones.add(Const.removeExtension(file.getName()));
            }
        } catch (NullPointerException e) {
            // the Merged folder does not exist yet
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;

            // Starts the song maker for a result with request code 12. The new activity is created
            // only after this handler returns, so Const.mainInt is already 1 when it runs, even
            // though the assignment follows the call.
            case R.id.fabNew:
                Intent newRingIntent = new Intent(getApplicationContext(), BirthDaySongActivity.class);
                startActivityForResult(newRingIntent, 12);
                Const.mainInt = 1;
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_first);


        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });


        // findViews must come before refreshRingAdapter, which uses emptyView. getRingtones fills
        // the list that the new adapter reads first.
        findViews();
        getRingtones();

        // Created here before onResume runs, because onResume calls notifyDataSetChanged on it.
        adapter = new RingAdapter();
        ringtoneList.setHasFixedSize(true);
        RecyclerView.LayoutManager llm = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        ringtoneList.setLayoutManager(llm);
        ringtoneList.setAdapter(adapter);

        refreshRingAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescans the folder each time the screen returns to the front, picking up files created
        // or removed elsewhere. On first launch this repeats the scan done in onCreate.
        getRingtones();
        adapter.notifyDataSetChanged();
        refreshRingAdapter();
    }

    /**
     * Only toggles the empty-state text; callers notify the adapter themselves.
     */
    public void refreshRingAdapter() {

        if (ringtones.size() == 0){
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


    /**
     * Inner class that reads the static ringtones list and the activity's mergedPath. Tapping a
     * row plays the file, and each row's more button opens a menu of actions.
     */
    public class RingAdapter extends RecyclerView.Adapter<RingAdapter.ItemRowHolder> {

        private RingAdapter() {
        }

        @Override
        public int getItemCount() {
            return ringtones.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ItemRowHolder itemRowHolder, @SuppressLint("RecyclerView") final int position) {

            // Visibility is set on every bind because recycled holders keep whatever visibility
            // they had before.
            itemRowHolder.title.setText(ringtones.get(position));
            itemRowHolder.playPause.setVisibility(View.VISIBLE);
            itemRowHolder.tickIcon.setVisibility(View.GONE);
            itemRowHolder.moreButton.setVisibility(View.VISIBLE);

            // Alternates backgrounds by position: odd rows such as 1 and 3 get AquaGreenTrans, and
            // even rows such as 0 and 2 get white. Both branches set a color, so a recycled row
            // never keeps the other shade.
            if (position % 2 == 1) {
                itemRowHolder.row.setBackgroundColor(ContextCompat.getColor(FirstActivity.this, R.color.AquaGreenTrans));
            } else {
                itemRowHolder.row.setBackgroundColor(ContextCompat.getColor(FirstActivity.this, R.color.white));
            }


            // Opens the file in an external player through an ACTION_VIEW intent, using the
            // rebuilt path mergedPath/name.mp3.
            itemRowHolder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.d("iiiiiiiiiiiiiiiiii",""+Uri.parse("file://"+mergedPath+"/"+ringtones.get(position)+".mp3"));

                    File file = new File(mergedPath+"/"+ringtones.get(position)+".mp3");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // From API 22 up, a FileProvider content URI is used, with read permission
                    // granted below; older versions get a plain file URI. The authority string
                    // must match a provider the app declares, or getUriForFile throws.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        intent.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), "com.example.birthdaysongmaker.provider", file), "audio/mp3");
                    } else {
                        intent.setDataAndType(Uri.fromFile(file), "audio/mp3");
                    }
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);

                }
            });

            itemRowHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
				@Override
                public void onClick(View v) {
                    // Builds a title-less options dialog for this row with share, delete and
                    // rename actions. Each action dismisses the dialog.
                    Dialog dialog = new Dialog(FirstActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_dialog);

                    TextView ringtoneName = dialog.findViewById(R.id.ringtoneName);
                    RelativeLayout shareRingtone = dialog.findViewById(R.id.shareRingtone);
                    RelativeLayout deleteRingtone = dialog.findViewById(R.id.deleteRingtone);
                    RelativeLayout renameRingtone = dialog.findViewById(R.id.renameRingtone);

                    ringtoneName.setText(ringtones.get(position)+".mp3");

                    shareRingtone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The path is parsed into a Uri and turned back into a string to build
                            // the File, so the File gets the same mergedPath/name.mp3 text.
                            Uri pathStr = Uri.parse(mergedPath+"/"+ringtones.get(position)+".mp3");

                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("audio/*");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), "com.example.birthdaysongmaker.provider", new File(String.valueOf(pathStr))));
                            } else {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(pathStr.toString())));
                            }
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // A chooser lets the user pick the receiving app each time.
                            startActivity(Intent.createChooser(shareIntent, "Share audio File"));

                            dialog.dismiss();
                        }
                    });

                    deleteRingtone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Asks for confirmation first; nothing is removed unless the positive
                            // button is pressed.
                            AlertDialog.Builder alert = new AlertDialog.Builder(FirstActivity.this);
                            alert.setTitle(getResources().getString(R.string.dlg_confm_title));
                            alert.setMessage(getResources().getString(R.string.dlg_delete_msg));
                            alert.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Built from external storage and the app name rather than
                                    // from mergedPath; both give the same Merged folder path.
                                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+getResources().getString(R.string.app_name)+"/Merged/"+ringtones.get(position)+".mp3");
                                    file.delete();

                                    Const.deleteFile(FirstActivity.this, file, "audio/*");

                                    // The entry is dropped and the adapter notified so the row
                                    // disappears. refreshRingAdapter then shows the empty text if
                                    // this was the last file.
                                    ringtones.remove(position);
                                    Toast.makeText(FirstActivity.this, getResources().getString(R.string.success_file_delete), Toast.LENGTH_SHORT).show();
                                    notifyDataSetChanged();
                                    refreshRingAdapter();
                                }
                            });

                            alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });

                            // The confirmation stays open by itself after the options dialog is
                            // dismissed on the next line.
                            alert.show();
                            dialog.dismiss();
                            notifyDataSetChanged();
                        }
                    });

                    renameRingtone.setOnClickListener(new View.OnClickListener() {
                        // Objects.equals, used below, is available only from API 19.
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void onClick(View v) {

                            // Opens a rename dialog prefilled with the current name without
                            // extension. The user types a new base name, and ".mp3" is added back
                            // when the file is renamed.
                            final Dialog renameDialog = new Dialog(FirstActivity.this);
                            renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            renameDialog.setContentView(R.layout.rename_d);

                            final EditText input = renameDialog.findViewById(R.id.editText);
                            final Button okayButton = renameDialog.findViewById(R.id.okay);
                            final Button cancelButton = renameDialog.findViewById(R.id.cancel);

                            input.setText(ringtones.get(position));

                            okayButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String inputFileName = input.getText().toString();

                                    // Rejects only an empty string or a single space. The error
                                    // stays on the field and the dialog stays open.
                                    if(inputFileName.equals("") || inputFileName.equals(" ")) {
                                        input.setError(getResources().getString(R.string.error_filename));
                                        return;
                                    }
                                    // Compares against every listed name, including this row's
                                    // own, so keeping a name unchanged (for example "party" to
                                    // "party") also reports that the file exists. The comparison
                                    // is exact and case-sensitive.
                                    for(int i = 0; i <= ringtones.size()-1; i++) {

                                        if(Objects.equals(inputFileName, ringtones.get(i))) {
                                            input.setError(getResources().getString(R.string.error_file_exist));
                                            nameClash = true;
                                            break;
                                        } else {
                                            nameClash = false;
                                        }
                                    }

                                    if (!nameClash) {
                                        File from = new File (Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+getResources().getString(R.string.app_name)+"/Merged/"+ringtones.get(position)+".mp3");
                                        File to = new File (Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+getResources().getString(R.string.app_name)+"/Merged/"+inputFileName+".mp3");
                                        // The list is updated only when renameTo succeeds, so a
                                        // row always names an existing file.
                                        if (!from.renameTo(to)) {
                                            input.setError(getResources().getString(R.string.error_filename));
                                            return;
                                        }
                                        // Updates the entry in place, so the row keeps its
                                        // position until the next rescan.
                                        ringtones.set(position, inputFileName);
                                        refreshRingAdapter();
                                        notifyDataSetChanged();
                                        renameDialog.dismiss();
                                    }
                                }
                            });

                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    renameDialog.dismiss();
                                }
                            });
                            // The options dialog is closed after the rename dialog is shown, so
                            // only the rename dialog remains.
                            renameDialog.show();
                            dialog.dismiss();
                        }
                    });

                    dialog.show();

                }
            });
        }

        @NonNull
        @Override
        public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ring_item, null);
            return new ItemRowHolder(v);
        }

        /**
         * View references for one ring_item row, looked up once per holder so binding does not
         * search the layout again.
         */
        public class ItemRowHolder extends RecyclerView.ViewHolder {

            public TextView title;
            public RelativeLayout row;
            public RelativeLayout playPause;
            public ImageView tickIcon;
            public RelativeLayout moreButton;

            public ItemRowHolder(View view) {
                super(view);

                this.row = view.findViewById(R.id.rel);
                this.playPause = view.findViewById(R.id.playPause);
                this.title = view.findViewById(R.id.pretv);
                this.tickIcon = view.findViewById(R.id.ticked);
                this.moreButton = view.findViewById(R.id.more);
            }
        }
    }
}
