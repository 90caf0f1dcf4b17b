/*
 * Lists the profiles held in the application's profile map and lets the user add, edit or delete
 * them. Adding or editing puts a profile into ProfileEditActivity's static field and starts that
 * activity with editRequestCode. On RESULT_OK the edited profile is put into the map under its
 * name, the map is saved and the list is rebuilt. Locked profiles get a warning dialog instead of
 * being edited or deleted, except that the one named "default" may still be edited.
 */
package com.fenvania.tempnfc;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenvania.device.DeviceProfile;
import com.fenvania.tempnfcent.R;

import java.util.Collection;

public class ProfilesActivity extends ListActivity {
	
	/**
	 * The profile last picked for editing or created by the add item; cleared in onCreate.
	 */
	public static DeviceProfile selectedProfile;
	ArrayAdapter adapter;
	private final int editRequestCode = 1;
	
	/**
	 * Builds a new adapter from the map's values on each call, in the map's iteration order. Each
	 * row shows the profile's toString text.
	 */
	final void reloadProfiles() {
		
		Collection<DeviceProfile> myCollection = ((MyApplication)getApplication()).getProfiles().values();
		
		
		// toArray returns Object[], so each element is cast into a DeviceProfile array for the
		// typed adapter.
		Object[] myTemp = myCollection.toArray();
		DeviceProfile[] myProfiles = new DeviceProfile[myTemp.length];
		for (int i = 0; i < myTemp.length; i++)
			myProfiles[i] = (DeviceProfile)(myTemp[i]);	
		
		adapter = new ArrayAdapter<>(this,android.R.layout.simple_list_item_1, myProfiles);
		this.getListView().setAdapter(adapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Other request codes go to the superclass, and a cancelled edit leaves the map and list
		// unchanged.
		if (requestCode == editRequestCode) {
			if (resultCode == RESULT_OK) {
				((MyApplication)getApplication()).getProfiles().put(ProfileEditActivity.profile.getName(), ProfileEditActivity.profile);
				((MyApplication)getApplication()).saveProfiles();
				reloadProfiles();
			}  			
		} else super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean returnValue = true;
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		DeviceProfile listProfile;
		
	    switch (item.getItemId()) {
	        case R.id.profiles_menu_edit:
	        	// The row's position indexes the adapter, so it matches the array built in
	        	// reloadProfiles.
	        	selectedProfile = (DeviceProfile) adapter.getItem(info.position);
	    		if (selectedProfile.isLocked() && (!selectedProfile.getName().equals("default"))) {
	    			AlertDialog.Builder builder = new AlertDialog.Builder(ProfilesActivity.this);
	    			builder.setMessage(getString(R.string.profile_locked));
	    			builder.setTitle(getString(R.string.Warning));
	    			builder.setPositiveButton(getString(R.string.OK),new CloseOnClickListener(this));
	    			builder.setCancelable(true);
	    			builder.setOnCancelListener(new CloseOnCancelListener(this));
	    			AlertDialog alert = builder.create();
	    			alert.show();
	    		} else {
	        		Intent intent = new Intent(ProfilesActivity.this, ProfileEditActivity.class);
	        		ProfileEditActivity.profile = selectedProfile;
	        		startActivityForResult(intent, editRequestCode);	    			
	    		}
    			
	            break;
	        case R.id.profiles_menu_delete:
	        	listProfile = (DeviceProfile) adapter.getItem(info.position);
	    		if (listProfile != null) {
	    			// Unlike editing, no name is exempt here: every locked profile, "default"
	    			// included, gets the warning.
	    			if (listProfile.isLocked()) {
	    				AlertDialog.Builder builder = new AlertDialog.Builder(ProfilesActivity.this);
	    				builder.setMessage(getString(R.string.profile_locked));
	    				builder.setTitle(getString(R.string.Warning));
	    				builder.setPositiveButton(getString(R.string.OK),new ExitOnClickListener(this));
	    				builder.setCancelable(true);
	    				builder.setOnCancelListener(new ExitOnCancelListener(this));
	    				AlertDialog alert = builder.create();
	    				alert.show();
	    			} else {
	    				AlertDialog.Builder builder = new AlertDialog.Builder(ProfilesActivity.this);
	    				builder.setTitle(getString(R.string.Warning));
	    				builder.setIcon(R.drawable.ic_menu_delete);
	    				builder.setMessage(getString(R.string.delete_selected_profile));
	    				// Not cancelable, so the dialog closes only through the delete or cancel
	    				// button.
	    				builder.setCancelable(false);
	    				builder.setPositiveButton(getString(R.string.delete), new DeleteProfileListener(this, listProfile));
	    				builder.setNegativeButton(getString(R.string.cancel), new CancelDialogListener(this));
	    				AlertDialog alert = builder.create();
	    				alert.show();
	    			}
	    		}
	            break;
	        default:
	        	returnValue = super.onContextItemSelected(item);
	    }
		return returnValue;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		selectedProfile = null;
		setResult(RESULT_CANCELED);
		setContentView(R.layout.activity_profiles);

		ListView myListView = getListView();	
		// Registering the list gives each row the context menu inflated in onCreateContextMenu,
		// and that menu drives onContextItemSelected.
		registerForContextMenu(myListView);
		reloadProfiles();
		
		myListView.setOnItemClickListener(new ProfileItemClickListener(this));

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	                                ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.profile_context_menu, menu);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.profiles, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result = true;
		Intent intent;

		switch (menuItem.getItemId()) {
		case R.id.menu_profiles_add:
			// A fresh profile goes to the editor and joins the map only if the editor returns
			// RESULT_OK.
			selectedProfile = new DeviceProfile();
			ProfileEditActivity.profile = selectedProfile;
			
			intent = new Intent(ProfilesActivity.this, ProfileEditActivity.class);
    		startActivityForResult(intent, editRequestCode);	    			
			break;
		default:
			result = super.onOptionsItemSelected(menuItem);
		}
		return result;
	}

}
