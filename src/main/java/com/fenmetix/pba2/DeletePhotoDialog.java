package com.fenmetix.pba2;

/**
 * Asks whether to delete a photo, and whether its album goes too when it is the last one, and
 * calls back the hosting activity.
 */
public class DeletePhotoDialog extends DeleteFragmentDialog {
    public boolean lastPhoto = false;

    public interface DeletePhotoDialogListener extends DeleteFragmentDialogListener {
    }

    @Override
    int getMessage() {
        return lastPhoto ? R.string.delete_last_photo : R.string.delete_photo;
    }

    @Override
    DeleteFragmentDialogListener getListener() {
        return (DeletePhotoDialogListener) getActivity();
    }
}
