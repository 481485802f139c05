// Stand-in for android-styled-dialogs 1.1.x's eu.inmite.android.lib.dialogs.SimpleDialogFragment (served nowhere).
// The builder the app calls; the dialog is a plain AlertDialog whose buttons report to the target fragment's
// or the host activity's ISimpleDialogListener with the request code.
package eu.inmite.android.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class SimpleDialogFragment extends DialogFragment {
	private static final String ARG_TITLE = "title";
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_POSITIVE = "positive_button";
	private static final String ARG_NEGATIVE = "negative_button";
	private static final String ARG_REQUEST_CODE = "request_code";

	public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		// The context is ignored here; the library's builder keeps it to resolve resource-id
		// texts.
		return new SimpleDialogBuilder(fragmentManager);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		final int requestCode = args.getInt(ARG_REQUEST_CODE);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(args.getString(ARG_TITLE));
		builder.setMessage(args.getString(ARG_MESSAGE));
		if (args.getString(ARG_POSITIVE) != null) {
			builder.setPositiveButton(args.getString(ARG_POSITIVE), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ISimpleDialogListener listener = getDialogListener();
					if (listener != null) {
						listener.onPositiveButtonClicked(requestCode);
					}
				}
			});
		}
		if (args.getString(ARG_NEGATIVE) != null) {
			builder.setNegativeButton(args.getString(ARG_NEGATIVE), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ISimpleDialogListener listener = getDialogListener();
					if (listener != null) {
						listener.onNegativeButtonClicked(requestCode);
					}
				}
			});
		}
		return builder.create();
	}

	private ISimpleDialogListener getDialogListener() {
		Fragment target = getTargetFragment();
		if (target instanceof ISimpleDialogListener) {
			return (ISimpleDialogListener) target;
		}
		if (getActivity() instanceof ISimpleDialogListener) {
			return (ISimpleDialogListener) getActivity();
		}
		return null;
	}

	public static class SimpleDialogBuilder {
		private FragmentManager mFragmentManager;
		private Bundle mArgs = new Bundle();
		private String mTag = "simple_dialog";

		SimpleDialogBuilder(FragmentManager fragmentManager) {
			mFragmentManager = fragmentManager;
		}

		public SimpleDialogBuilder setTitle(String title) {
			mArgs.putString(ARG_TITLE, title);
			return this;
		}

		public SimpleDialogBuilder setMessage(String message) {
			mArgs.putString(ARG_MESSAGE, message);
			return this;
		}

		public SimpleDialogBuilder setPositiveButtonText(String text) {
			mArgs.putString(ARG_POSITIVE, text);
			return this;
		}

		public SimpleDialogBuilder setNegativeButtonText(String text) {
			mArgs.putString(ARG_NEGATIVE, text);
			return this;
		}

		public SimpleDialogBuilder setRequestCode(int requestCode) {
			mArgs.putInt(ARG_REQUEST_CODE, requestCode);
			return this;
		}

		public SimpleDialogBuilder setTag(String tag) {
			mTag = tag;
			return this;
		}

		public DialogFragment show() {
			SimpleDialogFragment fragment = new SimpleDialogFragment();
			fragment.setArguments(mArgs);
			fragment.show(mFragmentManager, mTag);
			return fragment;
		}
	}
}
