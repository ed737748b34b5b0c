/*
 * Shows a full-screen dialog that lists readable folders and pgn files, so the user can walk the
 * folder tree and pick one file. refresh rebuilds the list for a folder and records it as
 * currentPath. The click handler resolves the tapped name against currentPath through
 * getChosenFile, then either refreshes into that folder or hands the file to the listener and
 * dismisses. The constructor already lists defaultPath, so showDialog only has to display the
 * dialog.
 */
package com.elbebex.michaeladams.openingtreechess;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

public class FileChooser {

	private static final String PARENT_DIR = "..";
	private final Activity activity;
	private ListView list;
	private Dialog dialog;
	private File currentPath;

	/**
	 * The constructor argument replaces this value; when saveLastPath is true, refresh keeps it
	 * equal to the last folder listed.
	 */
	public File defaultPath = Environment.getExternalStorageDirectory();
	public boolean saveLastPath = false;
	
	// filter on file extension
	private String extension = null;

	/**
	 * Stored lower-cased so that refresh's suffix test ignores case, and .PGN matches game.pgn.
	 */
	public void setExtension(String extension) {
		this.extension = (extension == null) ? null : extension.toLowerCase();
	}

	// file selection event handling
	private FileSelectedListener fileListener;

	public FileChooser setFileListener(FileSelectedListener fileListener) {
		this.fileListener = fileListener;
		return this;
	}

	/**
	 * If df does not exist, refresh does nothing here, so the list starts empty and currentPath
	 * stays null.
	 */
	public FileChooser(Activity activity, File df, boolean slp) {
		this.activity = activity;
		defaultPath = df;
		saveLastPath = slp;
		
		
		dialog = new Dialog(activity);
		list = new ListView(activity);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
				String fileChosen = (String) list.getItemAtPosition(which);
		
				File chosenFile = getChosenFile(fileChosen);
				// Folders open in place; files go to the listener, if one is set, and the dialog
				// closes either way.
				if (chosenFile.isDirectory()) {
					refresh(chosenFile);
				} else {
					if (fileListener != null) {
						fileListener.fileSelected(chosenFile);
					}
					dialog.dismiss();
				}
			}
		});


		dialog.setContentView(list);
		
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		refresh(defaultPath);
	}

	public void showDialog() {
		dialog.show();
	}

	/**
	 * Sort, filter and display the files for the given path.
	 */
	private void refresh(File path) {

		if (path.exists()) {
		
			File[] dirs = path.listFiles(new FileFilter() {
				public boolean accept(File file) {
					return (file.isDirectory() && file.canRead());
				}
			});
			
			File[] files = path.listFiles(new FileFilter() {
				public boolean accept(File file) {
					if (!file.isDirectory()) {
						if (!file.canRead()) {
							return false;
						} else if (extension == null) { // no extension filter
							return true;
						} else {
							return file.getName().toLowerCase().endsWith(extension);
						}
					} else {
						return false;
					}
				}
			});

			// listFiles gives null when the folder cannot be read, so the toast appears and the
			// old listing stays.
			if ( files == null ) {
				
				Toast.makeText(MainActivity.getAppContext(), "Enable file permission in settings to open files.",
						Toast.LENGTH_LONG).show();
				 				
		        return;
				
			}
			
			// convert to an array
			int i = 0;
			
			
			int pgnCount = 0;
			
			for (File file : files) {
			    
				// This local shadows the extension field; only names whose text after the last dot
				// is pgn, in any case, are counted.
				String extension = "";

			    int i1 = file.getPath().lastIndexOf('.');
			    int p1 = Math.max(file.getPath().lastIndexOf('/'), file.getPath().lastIndexOf('\\'));

			    // The dot must come after the last separator, so for /sd/a.b/notes the extension
			    // stays empty.
			    if (i1 > p1) {
			        extension = file.getPath().substring(i1 + 1);
			    }

			    if ( extension.toLowerCase().equals("pgn")) {

			    	pgnCount++;
			    	
			    }
			    
			}
			
			

			String[] fileList;
			
			// The size is exact: folders plus pgn files, plus one slot for .. unless this is a
			// filesystem root.
			if (path.getParentFile() == null) {
				
				fileList = new String[dirs.length + pgnCount ];
				
			} else {
				
				fileList = new String[dirs.length + pgnCount + 1];

				fileList[i++] = PARENT_DIR;
			}
			
			
			Arrays.sort(dirs);
			Arrays.sort(files);
			
			for (File dir : dirs) { 
				
				fileList[i++] = dir.getName();
				
			}

			
			
			// Uses the same pgn test as the counting loop, which keeps the array exactly filled
			// after the folder names.
			for (File file : files) {
			    
				String extension = "";

			    int i1 = file.getPath().lastIndexOf('.');
			    int p1 = Math.max(file.getPath().lastIndexOf('/'), file.getPath().lastIndexOf('\\'));

			    if (i1 > p1) {
			        extension = file.getPath().substring(i1 + 1);
			    }

			    if ( extension.toLowerCase().equals("pgn")) {

					fileList[i++] = file.getName();
			    	
			    }
			    
			}

			// currentPath, and defaultPath when set, follow every successful navigation, so the
			// entries shown always resolve against the folder they were listed from.
			this.currentPath = path;

			if ( saveLastPath == true ) {
			
				defaultPath = path;
	
			}
			
			dialog.setTitle(currentPath.getPath());
			// Each row shows a single line, so long names do not wrap.
			ArrayAdapter adapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_1, fileList) {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Creates view
					View view = super.getView(position, convertView, parent);
					TextView textView = (TextView) view;
					textView.setSingleLine(true);



					return view;
				}
			};

			list.setAdapter(adapter);
		
		}
	}
	

	private File getChosenFile(String fileChosen) {
		if (fileChosen.equals(PARENT_DIR)) {

			// you can't go above the external storage directory
			if (currentPath.toString().equals(Environment.getExternalStorageDirectory().toString())) {
				// At the storage root, .. resolves to the same folder, so refresh just lists it
				// again.
				return currentPath;
			}

			return currentPath.getParentFile();
			
		} else {
			
			return new File(currentPath, fileChosen);
			
		}
	}

	public interface FileSelectedListener {
		void fileSelected(File file);
	}
	
}
