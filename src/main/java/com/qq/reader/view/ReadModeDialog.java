/*
 * Deprecated dialog offering two reading modes, automatic and text-to-speech, and forwarding the
 * choice to a ReadModeListener set with setModeListener. Each button cancels the dialog before the
 * listener runs, and every tap is logged.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.qq.reader.R;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.statistics.StatProxy;

@Deprecated
public class ReadModeDialog extends BaseDialog {

  private ReadModeListener modeListener;
  private Button modeAutoButton;
  private Button modeTtsButton;
  private ImageView modeTtsNewIcon;

  public ReadModeDialog(Activity context) {
    // initDialog runs only while the inherited dialog is unset; the button lookups below depend on
    // it.
    if (dialog == null)
      initDialog(context, null, R.layout.readmodedlg, true, false, true);

    modeAutoButton = (Button) dialog.findViewById(R.id.mode_auto);
    modeAutoButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        cancel();
        if (modeListener != null) {
          modeListener.onAutoModeSelected();
        }
        StatProxy.onClick(v);
      }
    });

    modeTtsButton = (Button) dialog.findViewById(R.id.mode_tts);
    modeTtsButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The text-to-speech choice is stored in the theme config before the dialog closes and the
        // listener hears of it.
        AppConfig.ThemeConfig.setTtsUsed(getContext(), true);
        cancel();
        if (modeListener != null) {
          modeListener.onTtsModeSelected();
        }
        StatProxy.onClick(v);
      }
    });

    modeTtsNewIcon = (ImageView) dialog.findViewById(R.id.mode_tts_new);

  }

  public void setModeListener(ReadModeDialog.ReadModeListener l) {
    modeListener = l;
  }

  @Override
  public void show() {
    super.show();
  }

  /**
   * At most one callback fires per tap, after the dialog is cancelled.
   */
  public interface ReadModeListener {
    void onAutoModeSelected();

    void onTtsModeSelected();
  }

}
