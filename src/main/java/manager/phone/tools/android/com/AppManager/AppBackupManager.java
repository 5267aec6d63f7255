/*
 * Shows the backed-up files reported by BackupManager in a list whose rows the user checks by
 * tapping, with a label shown instead when there are none. The adapter keeps the check state. The
 * options menu reads that state to install the checked entries through ApplicationManager, to
 * check all or none, or to delete the checked files. After a delete the list is read again and a
 * fresh adapter replaces the old one, so every check mark is cleared.
 */
package manager.phone.tools.android.com.AppManager;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import manager.phone.tools.android.com.AppManager.Bean.BackupInforation;
import manager.phone.tools.android.com.AppManager.Util.ApplicationManager;
import manager.phone.tools.android.com.AppManager.Util.BackupManager;
import manager.phone.tools.android.com.AppManager.View.BackupListAdapter;
import manager.phone.tools.android.com.R;

public class AppBackupManager extends ListActivity implements OnItemClickListener {
	
	private Context mContext;

	/**
	 * Snapshot of the backups, taken when the screen opens and again after each delete; the empty
	 * label follows its size.
	 */
	private List<BackupInforation> backuplist;
	
	private BackupListAdapter backupListAdapter;
	
	private ListView backupListView;
	
	private TextView noBackupTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.backup_list);
		
		mContext = this;
		noBackupTextView = (TextView)this.findViewById(R.id.no_backup);
		backuplist = BackupManager.getInstance(this).getBackupInformation();
		// Must follow the assignment above, since the check reads backuplist.size().
		setNoBackupTextVisibility();
		backupListAdapter = new BackupListAdapter(this, backuplist);
		
		backupListView = getListView();
		
		backupListView.setAdapter(backupListAdapter);
		
		backupListView.setOnItemClickListener(this);

		
		
		super.onCreate(savedInstanceState);
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden label takes no room in the layout.
	 */
	private void setNoBackupTextVisibility() {
		if(backuplist.size() == 0){
			noBackupTextView.setVisibility(View.VISIBLE);
		}
		else{
			noBackupTextView.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater=getMenuInflater();
		inflater.inflate(R.menu.backup_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.menu_recover:
			List<BackupInforation> checkList = backupListAdapter.getCheckedItem();
			// Nothing is installed when no row is checked; a toast asks for a selection instead.
			if(checkList.size() == 0){
				Toast.makeText(mContext, "you must select one file at least!", Toast.LENGTH_LONG).show();
			}
			else{
				ApplicationManager.getInstance(mContext).installApp(checkList);
			}
			
			break;
		case R.id.menu_select_all:
			backupListAdapter.checkAll();
			break;
		case R.id.menu_select_none:
			backupListAdapter.checkNothing();
			break;
		case R.id.menu_delete:
			List<BackupInforation> deleteCheckList = backupListAdapter.getCheckedItem();
			BackupManager.getInstance(mContext).deleteFile(deleteCheckList);
			//refresh backup list
			backuplist = BackupManager.getInstance(this).getBackupInformation();
			// A new adapter over the new list, rather than the old one, drops the previous check
			// state.
			backupListAdapter = new BackupListAdapter(this, backuplist);
			backupListView.setAdapter(backupListAdapter);
			setNoBackupTextVisibility();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position goes to the adapter, whose check state the recover and delete items read
		// later.
		backupListAdapter.setCheckedAt(position);
	}
	
	
}
