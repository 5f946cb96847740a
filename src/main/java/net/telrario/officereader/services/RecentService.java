package net.telrario.officereader.services;

import io.paperdb.Paper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.telrario.officereader.model.RecentItem;
import net.telrario.officereader.model.comparators.RecentItemDateReverseComparator;

import unnamed.CollectionUtils;
import unnamed.CollectionUtils2;
import unnamed.IterableUtils;
import unnamed.CodeUtils;
import unnamed.ThreadFactoryImpl;
import unnamed.MaintenanceTask;
import unnamed.ConstructorMarker;
import unnamed.EmptyLists;
import unnamed.ErrorLogger;
import unnamed.ErrorReporter2;

/**
 * The Class RecentService.
 */
public final class RecentService {

	/** The Constant COMPANION. */
	public static final Companion COMPANION = new Companion(null);
	
	/** The histories. */
	public static ConcurrentHashMap<String, RecentItem> histories;
	
	/** The saved histories. */
	public static ConcurrentHashMap<String, RecentItem> savedHistories;
	
	/** The save scheduled. */
	public static boolean saveScheduled;

	/** The Constant lock. */
	public static final Object lock;
	
	/** The Constant saveExecutor. */
	public static final ExecutorService saveExecutor;

	/**
	 * Load histories.
	 */
	public final void loadHistories() {
		synchronized (lock) {
			Companion.loadHistories(COMPANION);
		}
	}

	/**
	 * Adds the item.
	 *
	 * @param filePath the file path
	 */
	public final void addItem(String filePath) {
		// A null or empty path adds nothing.
		if ((filePath == null) || filePath.length() == 0) {
			return;
		}

		long now = System.currentTimeMillis();
		RecentItem mapping = RecentItem.Companion.newInstance(filePath, now);
		addItem(mapping);
	}

	/**
	 * Adds the item.
	 *
	 * @param recentItem the mapping
	 */
	public final void addItem(RecentItem recentItem) {
		String fileFullPath;

		if (recentItem == null) {
			return;
		}

		CharSequence path = recentItem.fileFullPath;
		// An item with a null or empty path is ignored.
		fileFullPath = path != null && path.length() > 0 ? path.toString() : null;
		if (fileFullPath == null) {
			return;
		}

		synchronized (lock) {
    		Companion companion = COMPANION;

    		ConcurrentHashMap<String, RecentItem> currentHistories = Companion.loadHistories(companion);

    		// The caller's object is copied so later changes to it do not reach the stored entry.
    		RecentItem storedItem = Companion.copyRecentItem(recentItem);
			CharSequence dataString = storedItem.dataString;
			// An update without dataString keeps the stored entry's dataString, and its dataType
			// too when the update has none.
			boolean keepPreviousThumbnail = dataString == null || dataString.length() == 0;
			if (keepPreviousThumbnail) {
				RecentItem existingItem = currentHistories.get(fileFullPath);
				if (existingItem != null) {
					storedItem.dataString = existingItem.dataString;
					CharSequence dataType = storedItem.dataType;
					if (dataType == null || dataType.length() == 0) {
						storedItem.dataType = existingItem.dataType;
					}
				}
			}
			currentHistories.put(fileFullPath, storedItem);
    		Companion.save(companion);
		}	
		
	}	
	
	/**
	 * Gets the item.
	 *
	 * @param filePath key
	 * @return the item
	 */
	public final RecentItem getItem(String filePath) {
		if (filePath == null) {
			return null;
		}
		
		synchronized (lock) {
			Companion companion = COMPANION;
			ConcurrentHashMap<String, RecentItem> fileMappings = Companion.loadHistories(companion);
			
			RecentItem item = fileMappings.get(filePath);
			RecentItem copiedItem = null;
			if (item != null) {
				// A copy is returned so the caller cannot change the stored entry.
				copiedItem = Companion.copyRecentItem(item);
			}
			return copiedItem;			
		}	 
		
	}
	
	/**
	 * Gets the indexed paths.
	 *
	 * @return the indexed paths
	 */
	public final List<String> getIndexedPaths() {
		synchronized (lock) {
			Map<String, RecentItem> fileMappings = Companion.loadHistories(COMPANION);
			return CollectionUtils.copyToList(fileMappings.keySet());
		}
		
	}	
	
	/**
	 * Gets the histories.
	 *
	 * @return the histories
	 */
	public final ArrayList<RecentItem> getHistories() {
		
		synchronized (lock) {
			
			ConcurrentHashMap<String, RecentItem> loadedHistories = Companion.loadHistories(COMPANION);
			
			// drop all mappings older than 30 days
			long timestamp;
			// The 1000L keeps the product in long arithmetic: 30 days is 2,592,000,000 ms, which
			// is past Integer.MAX_VALUE (2,147,483,647) and would overflow as int.
			timestamp = System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 30; 
			
			// remove old mappings
			LinkedHashMap<String, RecentItem> oldMappings = new LinkedHashMap<>();
			// Expired keys are collected first and removed afterwards.
			for (Map.Entry<String, RecentItem> entry : loadedHistories.entrySet()) {
				if (timestamp > entry.getValue().openTimestamp) {
					oldMappings.put(entry.getKey(), entry.getValue());
				}
			}
			Set<String> oldKeys = oldMappings.keySet();
			
			for (String oldKey : oldKeys) {
				loadedHistories.remove(oldKey);
			}			

			// The store is written only when something expired.
			if (!oldKeys.isEmpty()) {
				Companion.save(COMPANION);
			}
			
			Collection<RecentItem> values = loadedHistories.values();
			Collection<RecentItem> copiedHistories = new ArrayList<>(IterableUtils.collectionSizeOrDefault(values, 10));

			// Callers get copies, never the stored items.
			for (RecentItem item : values) {
				copiedHistories.add(Companion.copyRecentItem(item));
			}

			return new ArrayList<>(copiedHistories);
		}
		 
		
	}
	
	
	/**
	 * Gets the items.
	 *
	 * @param limit the limit
	 * @return the items
	 */
	public final ArrayList<RecentItem> getItems(int limit) {
		
		ArrayList<RecentItem> usageHistories = getHistories();
		RecentItemDateReverseComparator reverseComparator = new RecentItemDateReverseComparator();
		// Lists are sorted with the date-reverse comparator before the first limit items are
		// taken.
		if (usageHistories.size() > 1) {
			Collections.sort(usageHistories, reverseComparator);
		}
		
		// a negative limit is treated as zero
		if (limit < 0) {
			limit = 0;
		}
		
		if (limit < 0) {
			ErrorReporter2.reportError(CodeUtils.concatIntStrings(limit, "Requested element count ", " is less than zero."));
			return null;
		}
		
		int resultCount = limit;
		Collection result;
		// A limit of zero gives an empty list; a limit at or above the size gives every item.
		if (resultCount == 0) {
			result = EmptyLists.INSTANCE;
		} else {
			if (resultCount >= usageHistories.size()) {
				result = CollectionUtils.copyToList(usageHistories);
			} else if (resultCount == 1) {
				result = CollectionUtils2.singleton(CollectionUtils.first(usageHistories));
			} else {
				ArrayList<RecentItem> list = new ArrayList<>(resultCount);
				int count = 0;

				for (RecentItem element : usageHistories) {
					list.add(element);
					if (++count == resultCount) {
						break;
					}
				}

				result = CollectionUtils2.immutableCopy(list);
			}
		}

		// Copied into a new ArrayList so the caller always gets a mutable list.
		return new ArrayList<RecentItem>(result);
		
	}
	
		
	/**
	 * Delete item.
	 *
	 * @param filePath the file full path
	 * @return true, if successful
	 */
	public final boolean deleteItem(String filePath) {
		if (filePath == null) {
			return false;
		}
	
		synchronized (lock) {
    		Companion companion = COMPANION;
    		ConcurrentHashMap<String, RecentItem> currentHistories = Companion.loadHistories(COMPANION);
    
    		Map<String, RecentItem> removedMapping = currentHistories;
    		boolean removed = removedMapping.remove(filePath) != null;
    		// Nothing is written when the path was not stored.
    		if (removed) {
    			Companion.save(companion);
    		}
    		return removed;
		}
		 
		 
	}
	
	/**
	 * Relink item.
	 *
	 * @param oldFilePath the old file full path
	 * @param newFilePath the new file full path
	 * @return the file mapping
	 */
	public final RecentItem relinkItem(String oldFilePath, String newFilePath) {
		if (oldFilePath == null || oldFilePath.length() == 0) {
			return null;
		}
		
		if (newFilePath == null || newFilePath.length() == 0) {
			return null;
		}
		
		synchronized (lock) {
			RecentItem returnItem;
			Companion companion = COMPANION;
			ConcurrentHashMap<String, RecentItem> currentHistories = Companion.loadHistories(companion);
			
			RecentItem oldItem = currentHistories.get(oldFilePath);
			if (oldItem == null) {
				returnItem = null;
			} else {
				RecentItem newItem = null;
		
				// An existing file gets a fresh item but keeps the old dataString, dataType and
				// openTimestamp.
				if ((new File(newFilePath)).isFile()) {
					newItem = RecentItem.Companion.newInstance(newFilePath, oldItem.dataString, oldItem.dataType, oldItem.openTimestamp);
				} else {
					// the new path is not a file yet, so only move the stored entry
					newItem = Companion.copyRecentItem(oldItem);
					newItem.fileFullPath = newFilePath;
					newItem.fileName = new File(newFilePath).getName();
				}
		
				// Removing before putting keeps the entry when both paths are equal.
				currentHistories.remove(oldFilePath);
				currentHistories.put(newFilePath, newItem);
		
				Companion.save(companion);
		
				// A copy is returned so the caller cannot change the stored entry.
				returnItem = Companion.copyRecentItem(newItem);
			}
		
			return returnItem;
		}
		
	}
	
	
	/**
	 * The Class Companion.
	 */
	public static final class Companion {

		
		/**
		 * Copy recent item.
		 *
		 * @param imageItem the item
		 * @return the recent item
		 */
		public static RecentItem copyRecentItem(RecentItem imageItem) {
			RecentItem recentItem = new RecentItem();
			recentItem.fileName = imageItem.fileName;
			recentItem.fileFullPath = imageItem.fileFullPath;
			recentItem.dataString = imageItem.dataString;
			recentItem.dataType = imageItem.dataType;
			recentItem.openTimestamp = imageItem.openTimestamp;
			recentItem.lastModified = imageItem.lastModified;
			recentItem.size = imageItem.size;
			recentItem.detail = imageItem.detail;
			return recentItem;	
		}		

		
		
		/**
		 * Loads the histories from Paper once; falls back to an empty map.
		 *
		 * @param companion the companion
		 * @return the concurrent hash map
		 */
		public static final ConcurrentHashMap<String, RecentItem> loadHistories(Companion companion) {
			// Paper is read only while histories is still null, with one retry after a
			// RuntimeException; if both reads fail, an empty map is used.
			if (histories == null) {
				try {
					histories = Paper.book().read("RECENTS_KEY", new ConcurrentHashMap<String, RecentItem>());
				} catch (RuntimeException e) {
					ErrorLogger.log(e);
			
					try {
						histories = Paper.book().read("RECENTS_KEY", new ConcurrentHashMap<String, RecentItem>());
					} catch (Exception e1) {
						ErrorLogger.log(e1);
					}
				}
			}
			
			// This returns the live map, so every caller holds lock while reading or changing it.
			ConcurrentHashMap<String, RecentItem> map = histories;
			if (map == null) {
				map = new ConcurrentHashMap<>();
				histories = map;
			}
			
			return map;
		}		

		
		
		/**
		 * Takes a snapshot of the histories and schedules it to be written.
		 *
		 * @param companion the companion
		 */
		public static final void save(Companion companion) {
			// Entries are copied so the snapshot handed to the executor does not share objects
			// with the live map that callers keep changing.
			ConcurrentHashMap<String, RecentItem> current = new ConcurrentHashMap<>();
			Map<String, RecentItem> onMemoryHistories = histories;
			if (onMemoryHistories != null) {
				for (Map.Entry<String, RecentItem> entry : onMemoryHistories.entrySet()) {
					current.put(entry.getKey(), copyRecentItem(entry.getValue()));
				}
			}
		
			savedHistories = current;
			// Only the first save queues a task while saveScheduled is true; later calls just
			// replace savedHistories with a newer snapshot.
			if (!saveScheduled) {
				saveScheduled = true;
				saveExecutor.execute(new MaintenanceTask((byte) 12, companion));
			}
		
		}		
		
		
		
		/**
		 * Instantiates a new companion.
		 *
		 * @param marker the constructor marker
		 */
		public Companion(ConstructorMarker marker) {
		}
	}	
	
	
	
	/**
	 * Initializes the lock and the save executor.
	 */
	static {
		// lock guards histories, savedHistories and saveScheduled.
		lock = new Object();
		// One worker thread runs queued saves one at a time.
		saveExecutor = Executors.newSingleThreadExecutor(new ThreadFactoryImpl((byte) 26));
	}	
	
}
