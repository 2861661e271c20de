/*
 * Builds an editable share dialog whose text field starts with the given content; pressing the
 * positive button passes the edited text to the listener. With a positive limit, the input length
 * is capped and a counter below the field shows how many characters remain.
 */
package com.welrilia.share.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrilia.welrilia.R;

public class ShareDialogBuilder {

	/**
	 * A limit of 0 turns off both the cap and the counter, because initForLimited is only called
	 * for a positive limit.
	 */
	public AlertDialog buildDialog(Context context, int titleId, String content, ShareDialogListner shareDialogListner) {
		return buildDialog(context, titleId, content, 0, shareDialogListner);
	}
	
	public AlertDialog buildDialog(Context context, int titleId, String content, final int limit, final ShareDialogListner shareDialogListner) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		
		builder.setTitle(titleId);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		final LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.view_share_content, null);
		
		builder.setView(contentView);
		
		final EditText etContent = (EditText) contentView.findViewById(R.id.etShareText);
		
		etContent.setText(content);

		if (limit > 0) {
			initForLimited(content, limit, contentView, etContent);
		}

		// One listener serves both buttons. It always dismisses the dialog, but only the positive
		// button with a non-null listener forwards the text. The text is read at click time, so
		// edits are included.
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
				
				if (shareDialogListner != null && which == AlertDialog.BUTTON_POSITIVE) {
					shareDialogListner.onShareClicked(etContent.getText().toString());
				}
			}
		};

		builder.setPositiveButton(android.R.string.yes, onClickListener);
		builder.setNegativeButton(android.R.string.no, onClickListener);
		
		return builder.create();
   }

	/**
	 * The counter shows the limit minus the current length. For example, a limit of 100 with a
	 * 30-character text shows 70, and afterTextChanged repeats the subtraction after each edit.
	 */
	private void initForLimited(String content, final int limit, final LinearLayout contentView, EditText etContent) {
		final TextView tvLimit = (TextView) contentView.findViewById(R.id.tvLimit);

		tvLimit.setVisibility(View.VISIBLE);

		InputFilter[] fArray = new InputFilter[1];
		fArray[0] = new InputFilter.LengthFilter(limit);

		etContent.setFilters(fArray);

		int length = limit - content.length();
		tvLimit.setText(String.valueOf(length));

		etContent.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				int length = limit - s.length();
				tvLimit.setText(String.valueOf(length));
			}
		});
	}
	
	public interface ShareDialogListner {
		public void onShareClicked(String msg);
	}
}
