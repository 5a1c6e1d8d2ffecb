package obdelio.birthdaysongmaker.Activity;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;

import obdelio.birthdaysongmaker.R;
import obdelio.birthdaysongmaker.Utils.Const;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

/**
 * What the two voice screens share: the header, the four echo rows that open EchoParamActivity
 * with "pp" 1 to 4, and the echo that turns a voice file into music 2.
 */
public abstract class EchoVoiceActivity extends AppCompatActivity implements View.OnClickListener {
    public RelativeLayout backLayout;
    public TextView headingTextView;
    public TextView inGainTextView, outGainTextView, delayTextView, decayTextView;

    public void findEchoViews() {
        backLayout = findViewById(R.id.back);
        headingTextView = findViewById(R.id.headingMain);
        inGainTextView = findViewById(R.id.inGainTV);
        outGainTextView = findViewById(R.id.outGainTV);
        delayTextView = findViewById(R.id.delayTV);
        decayTextView = findViewById(R.id.decayTV);
        backLayout.setOnClickListener(this);
        findViewById(R.id.done).setOnClickListener(this);
        findViewById(R.id.inGainLay).setOnClickListener(this);
        findViewById(R.id.outGainLay).setOnClickListener(this);
        findViewById(R.id.delayLay).setOnClickListener(this);
        findViewById(R.id.decayLay).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // EchoParamActivity writes the picked value into Const, so the rows are read again here.
        inGainTextView.setText(Const.inGain);
        outGainTextView.setText(Const.outGain);
        delayTextView.setText(Const.delays);
        decayTextView.setText(Const.decays);
    }

    /**
     * Handles back and the four echo rows; returns false for the screen's own views.
     */
    public boolean onEchoClick(View view) {
        int pp;
        switch (view.getId()) {
            case R.id.back:
                finish();
                return true;
            case R.id.inGainLay:
                pp = 1;
                break;
            case R.id.outGainLay:
                pp = 2;
                break;
            case R.id.delayLay:
                pp = 3;
                break;
            case R.id.decayLay:
                pp = 4;
                break;
            default:
                return false;
        }
        startActivity(new Intent(this, EchoParamActivity.class).putExtra("pp", pp));
        return true;
    }

    /**
     * Echoes the voice at inputPath with the Const settings into a new file under .Recordings,
     * which becomes music 2; the screen closes when ffmpeg succeeds.
     */
    public void applyEcho(String inputPath) {
        File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name) + "/.Recordings");
        dir.mkdirs();
        final File output = new File(dir, "Voice" + System.currentTimeMillis() + ".mp3");
        FFmpeg.executeAsync(new String[]{"-i", inputPath, "-af",
                "aecho=" + Const.inGain + ":" + Const.outGain + ":" + Const.delays + ":" + Const.decays,
                output.getAbsolutePath()}, (executionId, returnCode) -> {
            if (returnCode == RETURN_CODE_SUCCESS) {
                BirthDaySongActivity.music2Path = output.getAbsolutePath();
                BirthDaySongActivity.music2FileName = output.getName();
                finish();
            }
        });
    }
}
