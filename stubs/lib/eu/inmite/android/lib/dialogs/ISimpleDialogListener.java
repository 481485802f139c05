// Stand-in for android-styled-dialogs 1.1.x's eu.inmite.android.lib.dialogs.ISimpleDialogListener (served nowhere).
package eu.inmite.android.lib.dialogs;

public interface ISimpleDialogListener {
	void onPositiveButtonClicked(int requestCode);

	void onNegativeButtonClicked(int requestCode);

	void onNeutralButtonClicked(int requestCode);
}
