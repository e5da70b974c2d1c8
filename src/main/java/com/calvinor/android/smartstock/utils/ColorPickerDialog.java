/*
 * A modal dialog for picking a colour with four seek bars for alpha, red, green and blue. It shows
 * the result in a preview view and as an eight-digit hex label, and gives the packed ARGB int to a
 * listener when the positive button is pressed. The constructor inflates the layout, seeds each
 * bar from the initial colour, and then registers the dialog as listener for the bars and the
 * positive button. Moving a bar repaints the preview at once and, when the user moved it,
 * refreshes the hex label after a 100 ms delay. The text-watcher callbacks are empty.
 */
package com.calvinor.android.smartstock.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvinor.android.smartstock.R;

public final class ColorPickerDialog extends AlertDialog implements DialogInterface.OnClickListener, TextWatcher, SeekBar.OnSeekBarChangeListener {
        /**
         * Receives the colour packed as an ARGB int, in the same layout Color.argb builds.
         */
        public interface ColorSelectedListener {
                void onColorSelected(int color);
        }
        
        Context context;
        private ColorSelectedListener listener;
        int initialColor;
        SeekBar redBar;
        SeekBar greenBar;
        SeekBar blueBar;
        SeekBar alphaBar;
        ImageView colorPreview;
        TextView alphaLabel;
        
        TextView rgbText;
        
        /**
         * Still false while the constructor runs, so the alpha bar and label start hidden until
         * setAlphaEnabled(true) is called.
         */
        boolean alphaEnabled;

		public ColorPickerDialog(Context context, ColorSelectedListener listener, int initialColor) {
				super(context);
				this.context = context;
				
				this.listener = listener;
				this.initialColor = initialColor;

				// Only the positive button is routed to onClick here; the negative button has no
				// listener and just closes the dialog.
				this.setButton(DialogInterface.BUTTON_POSITIVE, this.context.getText(R.string.set), this);
				this.setButton(DialogInterface.BUTTON_NEGATIVE, this.context.getText(R.string.cancel), (OnClickListener)null);
				LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.color, null);
				this.setView(layout);
				setTitle(context.getString(R.string.color_picker));
				setIcon(android.R.drawable.ic_dialog_info);
                this.redBar = (SeekBar)layout.findViewById(R.id.red_bar);
                this.greenBar = (SeekBar)layout.findViewById(R.id.green_bar);
                this.blueBar = (SeekBar)layout.findViewById(R.id.blue_bar);
                this.alphaBar = (SeekBar)layout.findViewById(R.id.alpha_bar);
                this.colorPreview = (ImageView)layout.findViewById(R.id.color_preview);
                this.alphaLabel = (TextView)layout.findViewById(R.id.alpha_label);
                this.rgbText = (TextView)layout.findViewById(R.id.rgb);
                
                // Splits the initial colour into channels, for example 0x80FF0000 gives alpha 128,
                // red 255, green 0 and blue 0.
                int alpha = Color.alpha(initialColor);
                int red = Color.red(initialColor);
                int green = Color.green(initialColor);
                int blue = Color.blue(initialColor);                
                this.colorPreview.setBackgroundColor(Color.argb(alpha, red, green, blue));

                this.redBar.setProgress(red);
                this.greenBar.setProgress(green);
                this.blueBar.setProgress(blue);
                this.alphaBar.setProgress(alpha);
                
                this.alphaBar.setVisibility(alphaEnabled ? View.VISIBLE : View.GONE);
                this.alphaLabel.setVisibility(alphaEnabled ? View.VISIBLE : View.GONE);
                
                // The alpha bar is set from initialColor even while hidden, so the colour keeps
                // its alpha. The label always shows eight hex digits.
                int argb = Color.argb(alphaBar.getProgress(), redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress());
                rgbText.setText(String.format("#%08X", argb));
                
                // Listeners are attached only after the seeding setProgress calls, so those calls
                // do not trigger onProgressChanged.
                this.redBar.setOnSeekBarChangeListener(this);
                this.greenBar.setOnSeekBarChangeListener(this);
                this.blueBar.setOnSeekBarChangeListener(this);
                this.alphaBar.setOnSeekBarChangeListener(this);
                
                // The back key will not close the dialog; only the buttons dismiss it.
                setCancelable(false);
        }
        
        /**
         * Changes only visibility. The alpha bar keeps its value, and that value is still part of
         * the colour that is reported.
         */
        public final void setAlphaEnabled(boolean enabled) {
                alphaEnabled = enabled;
                this.alphaBar.setVisibility(alphaEnabled ? View.VISIBLE : View.GONE);
                this.alphaLabel.setVisibility(alphaEnabled ? View.VISIBLE : View.GONE);
        }

        @Override
        public final void afterTextChanged(Editable s) {
                
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {
                
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
                // Only the positive button reports a colour; any other button falls through to
                // dismiss.
                switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                        int argb = Color.argb(alphaBar.getProgress(), redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress());
                        listener.onColorSelected(argb);
                        break;
                }
                dismiss();
        }

        /**
         * Created with no Looper argument, so it posts to the thread that built the dialog, and
         * the delayed label updates run there.
         */
        private Handler handler = new Handler();
        
        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress,
                        boolean fromUser) {
        	// Programmatic progress changes skip the label refresh. Each user move posts its own
        	// runnable with no cancellation, but each reads the bars when it runs, so the label
        	// ends on the latest values.
        	if (fromUser) {
                	handler.postDelayed(new Runnable() {
						@Override
						public final void run() {
							int argb = Color.argb(alphaBar.getProgress(), redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress());
							// For alpha 255, red 17, green 34 and blue 51 the int is negative, and
							// %X prints it as unsigned, giving "#FF112233".
							rgbText.setText(String.format("#%08X", argb));
						}
					}, 100);
        	}

			// The preview is repainted on every change, whether or not the user made it.
			colorPreview.setBackgroundColor(Color.argb(
					alphaBar.getProgress(),
					redBar.getProgress(),
					greenBar.getProgress(),
					blueBar.getProgress()));
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before,
                        int count) {
                
        }
}
