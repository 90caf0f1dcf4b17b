/*
 * Shows and edits the mission's user details: sender, operator, receiver, note, email and items
 * text, plus the latitude and longitude of the last location fix. bindViews fills each field from
 * the static values in MissionStartActivity and attaches one text watcher per field and one click
 * listener per scan button. The layout is inflated once in onCreateView. onResume rebinds it, so
 * values changed while the fragment was paused, such as a new location fix, are shown.
 */
package com.fenvania.tempnfc;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvania.tempnfcent.R;

public class StartUserFragment extends Fragment
{
    /**
     * Has no effect until a layout is stored in contentView, because bindViews skips a null view.
     */
    public void refresh()
    {
        bindViews(contentView);
    }

	public void bindViews(final View rootView)
	{
		if (rootView != null)
		{
            // Sender
            EditText senderView = (EditText) rootView.findViewById(R.id.mission_start_user_sender_value);
            senderView.setText(MissionStartActivity.sender);
            // Added after setText, so loading the stored value does not notify the new watcher.
            senderView.addTextChangedListener(new SenderTextWatcher(this));

            // Operator
            EditText operatorView = (EditText) rootView.findViewById(R.id.mission_start_user_operator_value);
            operatorView.setText(MissionStartActivity.operator);
            operatorView.addTextChangedListener(new OperatorTextWatcher(this));

            // Receiver
            EditText receiverView = (EditText) rootView.findViewById(R.id.mission_start_user_receiver_value);
            receiverView.setText(MissionStartActivity.receiver);
            receiverView.addTextChangedListener(new ReceiverTextWatcher(this));

            // Note
            EditText noteView = (EditText) rootView.findViewById(R.id.mission_start_user_note_value);
            noteView.setText(MissionStartActivity.note);
            noteView.addTextChangedListener(new NoteTextWatcher(this));

            // eMail
            EditText emailView = (EditText) rootView.findViewById(R.id.mission_start_user_email_value);
            emailView.setText(MissionStartActivity.email);
            emailView.addTextChangedListener(new EmailTextWatcher(this));

            // Items
            EditText itemsView = (EditText) rootView.findViewById(R.id.mission_start_user_items_value);
            itemsView.setText(MissionStartActivity.items);
            itemsView.addTextChangedListener(new ItemsTextWatcher(this));

            // GPS Coordinates, shown in degrees, minutes and seconds
            TextView latitudeView = (TextView) rootView.findViewById(R.id.mission_start_user_start_latitude_value);
            // Without a fix yet, both coordinate fields are cleared rather than keeping whatever
            // text they held before.
            if (MissionStartActivity.lastLocation != null)
            {
                // FORMAT_SECONDS renders degrees, minutes and seconds separated by colons, the
                // same form StartLocationListener writes when a better fix arrives.
                latitudeView.setText(Location.convert(MissionStartActivity.lastLocation.getLatitude(), Location.FORMAT_SECONDS));
            }
            else
            {
                latitudeView.setText("");
            }

            TextView longitudeView = (TextView) rootView.findViewById(R.id.mission_start_user_start_longitude_value);
            if (MissionStartActivity.lastLocation != null)
            {
                longitudeView.setText(Location.convert(MissionStartActivity.lastLocation.getLongitude(), Location.FORMAT_SECONDS));
            }
            else
            {
                longitudeView.setText("");
            }

            // Note, eMail, Items Scan
            rootView.findViewById(R.id.mission_start_user_note_scan).setOnClickListener(new NoteScanClickListener(this));
            rootView.findViewById(R.id.mission_start_user_email_scan).setOnClickListener(new EmailScanClickListener(this));
            rootView.findViewById(R.id.mission_start_user_items_scan).setOnClickListener(new ItemsScanClickListener(this));
		}//if
	}//bindViews

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// attachToRoot is false since the fragment manager attaches the returned view to
		// container.
		contentView = inflater.inflate(R.layout.fragment_mission_start_user, container, false);
		bindViews(contentView);
		return contentView;
	}//onCreateView

	@Override
	public void onResume()
	{
		super.onResume();
		// The view is read again before refresh, so the rebinding targets the view currently
		// attached to this fragment.
		contentView = getView();
        refresh();
	}//onResume

    private View contentView = null;
}
