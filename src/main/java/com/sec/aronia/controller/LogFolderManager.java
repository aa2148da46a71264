/*
 * Tracks the .log files in one fixed folder under LOCALAPPDATA and reports changes to them. init()
 * fills a shared list from the current folder contents, then starts two background threads: one
 * runs a WatchService that adds and removes entries and calls the ILogFolderWatcher, the other
 * compares modification times every two seconds. Both threads call the registered
 * ILogFileChangeListeners, so those callbacks arrive off the caller's thread. Readers get a
 * snapshot array from getLogs().
 */
package com.sec.aronia.controller;

import com.sec.aronia.model.LogFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LogFolderManager {
	public static final LogFolderManager instance = new LogFolderManager();
	
	public interface ILogFolderWatcher {
		void onAdded(LogFile logFile);
		void onRemoved(LogFile logFile);
	}
	
	public interface ILogFileChangeListener {
		void onChanged(String fileName);
	}
	
	private ILogFolderWatcher logWatcher;
	private final ExecutorService watchExecutor;
	private final ScheduledExecutorService pollExecutor;
	/**
	 * Copy-on-write lists because the watch thread, the poll thread and outside callers iterate
	 * and modify them from different threads.
	 */
	private CopyOnWriteArrayList<LogFile> logList = new CopyOnWriteArrayList<LogFile>();
	private CopyOnWriteArrayList<ILogFileChangeListener> listeners = new CopyOnWriteArrayList<>();
    final String logDirectory = System.getenv("LOCALAPPDATA") + "\\Packages\\SAMSUNGELECTRONICSCO.LTD.SmartThingsWindows_3c1yjt4zspk6g\\LocalState\\Logs";
    
    private LogFolderManager() {
    	watchExecutor = Executors.newSingleThreadExecutor();
    	pollExecutor = Executors.newSingleThreadScheduledExecutor();
    }
    
    
    public void init(final ILogFolderWatcher logWatcher) {
    	this.logWatcher = logWatcher;
    	
    	final File logFolder = new File(logDirectory);
		if (!logFolder.exists()) {
			System.out.println("logFolder creates");
			logFolder.mkdirs();
		}
    	final File[] listOfFiles = logFolder.listFiles();
        for (File f : listOfFiles) {
			if (f.isFile()) {
				// The extension is the text after the last dot; with no dot lastIndexOf gives -1,
				// so the whole name is compared, and app.LOG matches through the case-insensitive
				// test.
				String ext = f.getName().substring(f.getName().lastIndexOf(".") + 1, f.getName().length());
				if ("log".equalsIgnoreCase(ext)) {
					logList.add(new LogFile(f));
				}
			}
		}
        
        // Restart the watch service whenever it ends, recreating the folder if it was removed
        watchExecutor.execute(() -> {
        	// startMonitoring blocks until its WatchService stops, for example when the key
        	// becomes invalid after the folder is deleted; the loop then waits two seconds,
        	// recreates the folder and watches again. Only an interrupt during the sleep ends this
        	// thread.
        	while (true) {
				startMonitoring(logDirectory);
				try {
					Thread.sleep(2000);
					if (!logFolder.exists()) {
						System.out.println("logFolder recreates");
						logFolder.mkdirs();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
        });
        
        // Previous poll's snapshot of file name to last-modified time; only the single poll thread
        // touches it.
        final Map<String, Long> map = new HashMap<>();
        
        // Poll modification times, refreshing listeners when a known log file has changed
        pollExecutor.scheduleAtFixedRate(() -> {
        	// First run after 10 seconds, then every 2. A file counts as changed only if it was in
        	// the last snapshot with another timestamp, so a newly appeared file sets nothing;
        	// e.g. app.log recorded at 1000 and now at 1500 sets changed and stops the scan.
        	boolean changed = false;
        	File[] files = logFolder.listFiles();
        	// the folder is gone until the watch loop recreates it
        	if (files == null) {
        		return;
        	}
        	File file;
        	int length = files.length;
        	if (length > 0) {
	        	for (int i = length-1; i >= 0; i--) {
	        		file = files[i];
	        		if (file.isFile()) {
	        			String ext = file.getName().substring(file.getName().lastIndexOf(".") + 1,
								file.getName().length());
						if ("log".equalsIgnoreCase(ext)) {
							if (map.containsKey(file.getName())) {
								if (file.lastModified() != map.get(file.getName())) {
									System.out.println(file.getName() + " changed " + file.lastModified());
									changed = true;
									break;
								}
							}
						}
	        		}
	        	}
        	}
        	
        	// Rebuilt from every regular file, not only .log ones, after the comparison so the
        	// next tick compares against this state.
        	map.clear();
			for (File f2 : files) {
				if(f2.isFile()) {
					map.put(f2.getName(), f2.lastModified());
				}
			}
        	
			if(changed) {
				refresh();
			}
		}, 10L, 2L, TimeUnit.SECONDS);
    }
    
    public static final LogFolderManager getInstance() {
        return instance;
    }

   
    private void startMonitoring(String dir) {
    	WatchService watchService = null;
    	try {
    		watchService = FileSystems.getDefault().newWatchService();
			Path path = Paths.get(dir);
			System.out.println(System.getenv("LOCALAPPDATA"));
			System.out.println(dir);
			System.out.println(path.toFile().exists());
			path.register(watchService,
					StandardWatchEventKinds.ENTRY_CREATE,
					StandardWatchEventKinds.ENTRY_DELETE,
					StandardWatchEventKinds.ENTRY_MODIFY,
					StandardWatchEventKinds.OVERFLOW);
			
			File logFile;
			String ext;
			File removedLog;
			do {
				WatchKey watchKey = watchService.take();
				List<WatchEvent<?>> eventList = watchKey.pollEvents();
				for (WatchEvent<?> event : eventList) {
					WatchEvent.Kind<?> kind = event.kind();
					Path entry = (Path) event.context();
					logFile = new File(dir, entry.toString());
					
					System.out.println(logFile.getAbsolutePath());
					
					ext = logFile.getName().substring(logFile.getName().lastIndexOf(".") + 1, logFile.getName().length());
					if (!"log".equalsIgnoreCase(ext)) {
						System.out.println("skip " + logFile.getName());
						continue;
					}
					
					// logWatcher is the one given to init and is called on this watch thread.
					if (kind.equals(StandardWatchEventKinds.ENTRY_CREATE)) {
						System.out.println("created something in directory");
						LogFile log = new LogFile(logFile);
						logList.add(log);
						logWatcher.onAdded(log);
					} else if (kind.equals(StandardWatchEventKinds.ENTRY_DELETE)) {
						System.out.println("delete something in directory");
						// Matched by file name against the current list; only the first match is
						// removed.
						removedLog = entry.toFile();
						for (LogFile f : getLogs()) {
							if (removedLog.getName().equals(f.getFile().getName())) {
								System.out.println("deleted : " + f.getFile().getName());
								logList.remove(f);
								logWatcher.onRemoved(f);
								break;
							}
						}
						
					} else if (kind.equals(StandardWatchEventKinds.ENTRY_MODIFY)) {
						System.out.println("modified something in directory");
						for (ILogFileChangeListener l : listeners) {
							l.onChanged(entry.toFile().getName());
						}
					} else if (kind.equals(StandardWatchEventKinds.OVERFLOW)) { 
						System.out.println("overflow");
					} else {
						System.out.println("what's wrong?");
					}
				}
				// reset() returns false once the key is no longer valid, such as after the folder
				// is removed; returning lets the loop in init start a new service.
				if (!watchKey.reset()) {
					System.out.println("reset?");
					return;
				}
			} while(true);
			
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
			return;
		} finally {
			if(watchService != null) {
				try {
					watchService.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			System.out.println("WatchService ended?");
		}
    }
    
    public LogFile[] getLogs() {
    	return logList.toArray(new LogFile[0]);
    }
    
    public void addListener(ILogFileChangeListener l) {
    	listeners.add(l);
    }
    
    public void removeListener(ILogFileChangeListener l) {
    	listeners.remove(l);
    }
    
    /**
     * Calls every listener once per regular file now in the folder, non-.log files included, on
     * the calling thread; a missing folder gives no calls.
     */
    public void refresh() {
    	File logFolder = new File(logDirectory);
    	File[] files = logFolder.listFiles();
    	if (files == null) {
    		return;
    	}
    	for (File f : files) {
    		if(f.isFile()) {
    			for (ILogFileChangeListener l : listeners) {
    				l.onChanged(f.getName());
				}
    		}
		}
    }
}
