package com.belnodex.platform.conf;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnodex.platform.DocumentStore;
import com.belnodex.platform.broadcast.PlatformBroadcaster;
import com.belnodex.platform.db.dao.ResourceCacheDao;
import com.belnodex.platform.db.helper.DatabaseHelper;
import com.belnodex.platform.db.model.CacheRecord;
import com.belnodex.platform.exception.ApiException;
import com.belnodex.platform.exception.ServiceException;
import com.belnodex.platform.log.AppLog;
import com.belnodex.platform.manager.BaseApplication;
import com.belnodex.platform.manager.ConfigUpdateNotifier;
import com.belnodex.platform.manager.ConfigurationManager;
import com.belnodex.platform.model.dto.config.ConfigDto;
import com.belnodex.platform.model.dto.structure.IndexPdeipDto;
import com.belnodex.platform.model.dto.structure.StructureDto;
import com.belnodex.platform.model.dto.structure.spy.SpyDto;
import com.belnodex.platform.model.dto.ux.UxDto;
import com.belnodex.platform.model.dto.ux.UxNavigationBarEntryDto;
import com.belnodex.platform.net.RequestExecutor;
import com.belnodex.platform.net.ResponseCallback;
import com.belnodex.platform.net.http.NetUtils;
import com.belnodex.platform.net.request2.BaseRequest.RequestOptions;
import com.belnodex.platform.storage.StagingStorage;
import com.belnodex.platform.file2.FileUtils;
import com.belnodex.platform.structure.StructureStore;
import com.belnodex.platform.ui.theme.UxConfigHolder;
import com.belnodex.platform.util.SectionUtils;
import com.belnodex.platform.util.XmlModelParser;

import org.apache.http.HttpStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Service that downloads all config file (configuration, structure, index, app UX, theme)
 * and manage appropriately them based on params in services starting intent.
 * 
 * For example, it can do a full sync of all resource at first load or a simple update of the content
 * for example form background, or if a push notification arrive.
 */
public class SyncService extends Service {
	/**
	 * If true, the config file has been downloaded.
	 */
	private boolean configReady = false;
	
	/** 
	 * If true the structure file has been downloaded.
	 */
	private boolean structureReady = false;
	
	/**
	 * If true, the index file has been processed.
	 */
	private boolean indexReady = false;
	
	
	/**
	 * If true, the theme has been downloaded.
	 */
	private boolean themesReady = false;
	
	/**
	 * If true, the app ux has been downloaded.
	 */
	private boolean appUxReady = false;
	
	/**
	 * Name of the action to sync.
	 */
	private String syncAction;
	
	/**
	 * Entry of cache database related to the structure file.
	 */
	private CacheRecord structureCacheEntry;
	
	/**
	 * Entry of cache database related to the index file.
	 */
	private CacheRecord indexCacheEntry;
	
	/**
	 * Used to send event on the bus.
	 */
	private PlatformBroadcaster syncStatusNotifier;
	
	/**
	 * If true, some cached files have been loaded.
	 */
	private boolean hasCachedUpdates;
	
	/**
	 * If true, some files has been downloaded.
	 */
	private boolean hasNewUpdates;
	
	
	/**
	 * Set only by stopSync(). Callbacks that arrive after an error or after completion check it so
	 * they send no second success or update event.
	 */
	private boolean finished = false;
	
	/**
	 * Result of downloading index file.
	 */
	private RequestOptions indexResult;
	
	/**
	 * Result of downloading structure file.
	 */
	private RequestOptions structureResult;
	
	/**
	 * Instance of configuration manager.
	 */
	private ConfigurationManager configurationManager;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	@Override
	public void onCreate() {
		syncStatusNotifier = new PlatformBroadcaster(this);
		configurationManager = (ConfigurationManager) BaseApplication.getInstance().getManagers().getManager("belnoDexPlatformConfigurationManager");
		super.onCreate();
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// An intent without an "actionToSync" extra, including the null intent given on a restart,
		// only stops the service.
		if(intent != null && intent.getExtras() != null && intent.getExtras().containsKey("actionToSync")) {
			String tempAction = intent.getExtras().getString("actionToSync");
			if ("syncAllData".equalsIgnoreCase(tempAction)) {
				if(NetUtils.isNetworkAvailable(getApplicationContext())) {
					syncAction = tempAction;
					AppLog.logDebug("TAG_CONFIGURATION", "STARTING SYNC SERVICE WITH ACTION " + syncAction);
					downloadConfig();
				} else {
					// When offline, a full sync can still succeed from structures saved earlier.
					// If nothing is saved, it fails with an error code.
					if(StructureStore.hasStoredStructures(getApplicationContext())) {
						this.syncAction = tempAction;
						try {
							loadCachedData();
							// The cache was read in full, so every part is marked ready at once
							// and tryCompleteSync() sends success straight away.
							configReady = true;
							structureReady = true;
							this.themesReady = true;
							this.appUxReady = true;
							this.indexReady = true;
							tryCompleteSync();
						} catch (ServiceException e) {
							reportError(e);
						}
					} else {
						reportErrorCode(ConfigTypes.Limits.offlineWithoutCache);
						stopSync();
					}
					
				}
				
			} else if("syncForUpdatesFromBackground".equalsIgnoreCase(tempAction) ||
					"syncForUpdatesFromPushNotification".equalsIgnoreCase(tempAction) ||
					"syncForUpdatesFromTimer".equalsIgnoreCase(tempAction) ||
					"syncForUpdatesFromTimeSlot".equalsIgnoreCase(tempAction)
					) {
				syncAction = tempAction;
				AppLog.logDebug("TAG_CONFIGURATION", "STARTING SYNC SERVICE WITH ACTION " + syncAction);
				downloadStructureSpy();
			} else {
				stopSync();
			}
		} else {
			stopSync();
		}
		// If the process is killed, the service is not restarted; the caller must start it again.
		return Service.START_NOT_STICKY;
	}
	
	
	/**
	 * It loads a cached data if cannot connect to internet.
	 * @throws ServiceException	if cache cannot be load.
	 */
	private void loadCachedData() throws ServiceException {
		ConfigDto configDto = StructureStore.readObject(getApplicationContext(), "configFilename", ConfigDto.class);
		DocumentStore.getInstance().applyConfig(configDto);
		String structureFilename = StructureStore.getStructureFilename(getApplicationContext());
		StructureDto structure = StructureStore.readObject(getApplicationContext(), structureFilename, StructureDto.class);
		DocumentStore.getInstance().setStructure(structure);
		UxDto appUxDto = StructureStore.readObject(getApplicationContext(), "appUxDto", UxDto.class);
		UxConfigHolder.getInstance().setUx(appUxDto);
		String pdeipFilename = StructureStore.getPdeipFilename(getApplicationContext());
		if(pdeipFilename != null) {
			IndexPdeipDto indexDto = StructureStore.readObject(getApplicationContext(), pdeipFilename, IndexPdeipDto.class);
			DocumentStore.getInstance().setIndex(indexDto);
		}
	}
	
	
	/**
	 * It checks ready status of files and sends event when all files has been downloaded and processed.
	 * 
	 * If there is an error during downloads, the service stops and sends the failure event.
	 */
	private void tryCompleteSync() {

		if ("syncAllData".equalsIgnoreCase(syncAction)) {

			// Parts disabled in the configuration are never downloaded, so they are counted as
			// ready here; otherwise the full sync could never complete.
			if (configurationManager.getConfiguration().isAppUxEnabled() == false) {
				appUxReady = true;
			}
			if (configurationManager.getConfiguration().isTemplatesEnabled() == false) {
				themesReady = true;
			}
			// The isFinished() guard makes success fire at most once, even when several download
			// callbacks call this method after the last flag has turned true.
			if (configReady && structureReady && themesReady && appUxReady && indexReady && !isFinished()) {
				syncStatusNotifier.sendConfigurationSuccess();
				stopSync();
			}

		} else {
			// When update syncs have neither new nor cached updates, the service is never stopped
			// here and no event is sent.
			if(hasNewUpdates || hasCachedUpdates) {
				if ("syncForUpdatesFromBackground".equalsIgnoreCase(syncAction) && !isFinished()) {
					dispatchUpdate(1, hasNewUpdates, hasCachedUpdates);
					stopSync();
				} else if ("syncForUpdatesFromPushNotification".equalsIgnoreCase(syncAction) && !isFinished()) {
					dispatchUpdate(4, hasNewUpdates, hasCachedUpdates);
					stopSync();
				} else if ("syncForUpdatesFromTimer".equalsIgnoreCase(syncAction) && !isFinished()) {
					dispatchUpdate(2, hasNewUpdates, hasCachedUpdates);
					stopSync();
				} else if ("syncForUpdatesFromTimeSlot".equalsIgnoreCase(syncAction) && !isFinished()) {
					dispatchUpdate(3, hasNewUpdates, hasCachedUpdates);
					stopSync();
				}
			}
		}


	}
	
	
	/**
	 * It calls the opportunity depending on the event source.
	 * @param source									int								1: background, 2: timer, 3: time slot, 4: push notification.
	 * @param isDownloadFinished						boolean 						If true, newest structure has been downloaded, proposes auto update if allowed.
	 * @param handleCachedStructureWithNoUpdates		boolean							If true, structure already in cached has been found, proposes for manual update.
	 */
	private void dispatchUpdate(int source, boolean isDownloadFinished, boolean handleCachedStructureWithNoUpdates) {
		// Auto-update runs only when the matching config flag is "true" and Wi-Fi is connected.
		// Otherwise the update manager is told the source, so the user can choose.
		if(isDownloadFinished) {
			// A missing config value makes Boolean.valueOf return false, so auto-update is off by
			// default.
			Boolean shouldUpdate = false;
			switch (source) {
			case 1:
				shouldUpdate = Boolean.valueOf(DocumentStore.getInstance().getTranslation(
						"autoUpdateFromBackground"));
				break;
			case 2:
				shouldUpdate = Boolean.valueOf(DocumentStore.getInstance().getTranslation(
						"autoUpdateWithTimer"));
				break;
			case 3:
				shouldUpdate = Boolean.valueOf(DocumentStore.getInstance().getTranslation(
						"autoUpdateWithTimeSlot"));
				break;
			case 4:
				shouldUpdate = Boolean.valueOf(DocumentStore.getInstance().getTranslation(
						"autoUpdateWithPushNotification"));
				break;

			default:
				break;
			}

			if(shouldUpdate && NetUtils.isWifiConnected(getApplicationContext())) {
				syncStatusNotifier.sendAddAllSectionsForUpdateAsLow();
			} else {
				((ConfigUpdateNotifier)BaseApplication.getInstance().getManagers().getManager("belnoDexPlatformUpdaterManager")).notifySourceUpdate(source);
			}
		} else if(handleCachedStructureWithNoUpdates) {
			syncStatusNotifier.sendProbableUpdateAvailable(source);
		}
	}
	
	
	private boolean isFinished() {
		return finished;
	}


	/**
	 * It sends fail download status to the user interface and stops the service.
	 */
	private void reportError(Throwable e) {
		syncStatusNotifier.sendConfigurationFail(e.getMessage());
		stopSync();
	}
	
	
	/**
	 * It sends fail download status to the user interface and stops the service.
	 */
	private void reportErrorMessage(String message) {
		syncStatusNotifier.sendConfigurationFail(message);
		stopSync();
	}
	
	
	/**
	 * It sends fail download status to the user interface and stops the service.
	 */
	private void reportErrorCode(int errorCode) {
		syncStatusNotifier.sendConfigurationFailErrorCode(errorCode);
		stopSync();
	}
	
	/**
	 * It downloads the config file and then starts the download of the other files.
	 */
	public void downloadConfig() {
		
		AppLog.logDebug("TAG_CONFIGURATION", "DOWNLOADING CONFIG FILE");
		RequestExecutor.getInstance().downloadFile(ConfigTypes.Labels.url,
				new ResponseCallback(){

					@Override
					public void onDownloadStatus(int error) {
						AppLog.logDebug("TAG_CONFIGURATION", "CONFIG FILE DOWNLOADED WITH ERROR " + error);
						reportErrorMessage(String.valueOf(error));
					}

					@Override
					public void onDownloadFailure(Throwable error) {
						AppLog.logDebug("TAG_CONFIGURATION", "CONFIG FILE DOWNLOADED WITH ERROR " + error.getMessage());
						AppLog.logException("TAG_CONFIGURATION", error);
						reportError(error);
					}

					@Override
					public void onDownloadSuccess(
							RequestOptions result) {
						AppLog.logDebug("TAG_CONFIGURATION", "CONFIG FILE DOWNLOADED WITH SUCCESS");
						// The config must be parsed and applied before the other downloads start,
						// because their URLs are read from DocumentStore config values.
						SyncService.this.configReady = true;
						try {
							saveConfigFile(result);
							copyPrebuiltDatabase();
							if(configurationManager.getConfiguration().isTemplatesEnabled()) {
								downloadThemes();
							}
							// The structure spy is always downloaded. Themes and app UX are
							// fetched in parallel only when they are enabled.
							downloadStructureSpy();
							
							if(configurationManager.getConfiguration().isAppUxEnabled()){
								downloadAppUx();
							}
						} catch (Exception e) {
							AppLog.logException("TAG_CONFIGURATION", e);
							reportError(e);
						}
					}
				});
	}

	
	/**
	 * It initializes the database creating tables and view in database.
	 * @param preDatabaseName	String 	absolute path of database in local application storage.
	 */
	private void initDatabase(String preDatabaseName) {
		DatabaseHelper myDbHelper = new DatabaseHelper(getBaseContext(), preDatabaseName);
		myDbHelper.openPreDatabase();
		myDbHelper.close();
	}

	
	/**
	 * It copies pre-built database to the local storage space of this application.
	 * @throws IOException
	 */
	private void copyPrebuiltDatabase() throws IOException{
		AssetManager assetManager = getBaseContext().getAssets();
		String outputDB = FileUtils.getPreDatabasePath(getBaseContext());
		// The database is copied and initialised only on first run. Once the file exists, this
		// step is skipped.
		if(new File(outputDB).exists() == false) {
			// Copies the pre-built database from the assets
			InputStream inputDB = assetManager.open("pre_database.sqlite");
			OutputStream outputStream = null;
			File folder = new File(FileUtils.getDatabaseDirectory(getBaseContext()));
			if(folder.exists() == false) {
				folder.mkdir();
			}
			File output = new File(outputDB);
			if(output.exists() == false) {
				output.createNewFile();
			}
			outputStream = new FileOutputStream(outputDB);

			int length;
			byte[] buffer = new byte[1024];
			// read() returns -1 at the end of the stream. The loop also stops on 0, which a
			// blocking asset stream does not return before the end.
			while ((length = inputDB.read(buffer)) > 0){
				outputStream.write(buffer, 0, length);
			}
			//Close the streams
			outputStream.flush();
			outputStream.close();
			inputDB.close();
			initDatabase(FileUtils.getPreDatabasePath(getBaseContext()));
		}
	}
	
	/**
	 * It downloads the themes archive and unpacks it in the template staging folder.
	 */
	private void downloadThemes() {
		
		AppLog.logDebug("TAG_CONFIGURATION", "DOWNLOADING THEMES FILE");
		final StagingStorage storage  = new StagingStorage(getApplicationContext());
		String url = DocumentStore.getInstance().getTranslation("templatesFullArchive");
		final CacheRecord record = ResourceCacheDao.findByUrl(url);
		String etag = null;
		String lastModified = null;
		
		// Stored ETag and Last-Modified values make the request conditional, so an unchanged
		// archive comes back as not modified.
		if(record != null) {
			etag = record.getEtag();
			lastModified = record.getLastModified();
		}
		RequestExecutor.getInstance().downloadFileWithAuth(url, etag, lastModified,
				new ResponseCallback(){

					@Override
					public void onDownloadStatus(int error) {
						AppLog.logDebug("TAG_CONFIGURATION",
								"THEMES FILE DOWNLOADED WITH ERROR " + error);
						reportErrorMessage(String.valueOf(error));
					}

					@Override
					public void onDownloadFailure(Throwable error) {
						AppLog.logDebug("TAG_CONFIGURATION",
								"THEMES FILE DOWNLOADED WITH ERROR " + error.getMessage());
						AppLog.logException("TAG_CONFIGURATION", error);
						reportError(error);
					}

					@Override
					public void onDownloadNotModified(RequestOptions result) {
						AppLog.logDebug("TAG_CONFIGURATION",
								"THEMES FILE NOT MODIFIED");
						SyncService.this.themesReady = true;
						tryCompleteSync();
					}

					@Override
					public void onDownloadSuccess(final RequestOptions result) {
						AppLog.logDebug("TAG_CONFIGURATION",
								"THEMES DOWNLOADED WITH SUCCESS");
						// A 304 reaching the success callback marks themes ready, but
						// tryCompleteSync() is not called on this path.
						if(result.getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
							SyncService.this.themesReady = true;
						} else {
							try {
								String fileName = FileUtils.getFileName(url, true);
								saveThemeFiles(result, fileName);
								// The cache record is written only once the archive is unpacked, so a
								// failed save is downloaded again by the next sync.
								if(record == null) {
									ResourceCacheDao.insertEntry(url, result.getEtag(), result.getLastModified());
								} else {
									ResourceCacheDao.updateEntry(url, result.getEtag(), result.getLastModified());
								}
								File file = storage.getTemplateFile(fileName);
								// The archive is deleted after unpacking; only the unpacked files
								// stay in the staging template folder.
								FileUtils.deleteRecursively(file);
								SyncService.this.themesReady = true;
								tryCompleteSync();
							} catch (Exception e) {
								AppLog.logException("TAG_CONFIGURATION", e);
								reportError(e);
							}
						}
					}
				});
	}
	
	
	/**
	 * It downloads app UX file in memory.
	 */
	private void downloadAppUx() {
		// This repeats the caller's check, so calling the method when app UX is disabled has no
		// effect.
		if(configurationManager.getConfiguration().isAppUxEnabled()) {
			AppLog.logDebug("TAG_CONFIGURATION", "DOWNLOADING APP UX FILE");
			String appUxUrl = DocumentStore.getInstance().getTranslation("appUxUrl");
			RequestExecutor.getInstance().downloadFile(appUxUrl,
					new ResponseCallback(){
	
						@Override
						public void onDownloadStatus(int error) {
							AppLog.logDebug("TAG_CONFIGURATION", "APP UX DOWNLOADED WITH ERROR " + error);
							reportErrorMessage(String.valueOf(error));
						}
	
						@Override
						public void onDownloadFailure(Throwable error) {
							AppLog.logDebug("TAG_CONFIGURATION", "APP UX DOWNLOADED WITH ERROR " + error.getMessage());
							AppLog.logException("TAG_CONFIGURATION", error);
							reportError(error);
						}
	
						@Override
						public void onDownloadSuccess(RequestOptions result) {
							// The ready flag is set before parsing, but a parse failure still
							// stops the service through reportError before success can be sent.
							SyncService.this.appUxReady = true;
							AppLog.logDebug("TAG_CONFIGURATION", "APP UX DOWNLOADED WITH SUCCESS");
							try {
								parseAppUxFile(result.getBody());
								tryCompleteSync();
							} catch (Exception e) {
								AppLog.logException("TAG_CONFIGURATION", e);
								reportError(e);
							}
						}
					});
		}
	}


	/**
	 * It processes the downloaded files and parses them and send events to the user interface.
	 * 
	 */
	private void processDownloadedFiles() {

		/**
		 * If action defined in intent is to download all data for startup, updates structure and sends file downloaded event to the ui if succeed.
		 */
		if("syncAllData".equalsIgnoreCase(syncAction) && !isFinished()) {
			
			if(indexResult != null) {
				
				// A null cache entry means this URL had no record before the download, so a new
				// one is inserted; otherwise the stored one is updated.
				if(indexCacheEntry == null) {
					ResourceCacheDao.insertEntry(this.indexResult.getUrl(), this.indexResult.getEtag(), this.indexResult.getLastModified());
				} else {
					ResourceCacheDao.updateEntry(this.indexResult.getUrl(), this.indexResult.getEtag(), this.indexResult.getLastModified());
				}

			}
			
			// Unlike the index, structureResult is not null-checked here, so this method must only
			// run after the structure download has stored its result.
			if(structureCacheEntry == null) {
				ResourceCacheDao.insertEntry(this.structureResult.getUrl(), this.structureResult.getEtag(), this.structureResult.getLastModified());
			} else {
				ResourceCacheDao.updateEntry(this.structureResult.getUrl(), this.structureResult.getEtag(), this.structureResult.getLastModified());
			}

			try {
				
				StructureDto structure;
				// Any status other than 200, such as 304 not modified, falls back to the structure
				// saved by an earlier sync.
				if(this.structureResult.getStatusCode() == HttpStatus.SC_OK) {
					structure = XmlModelParser.parse(StructureDto.class, this.structureResult.getBody());
					SectionUtils.removeHiddenSections(structure);
					DocumentStore.getInstance().setStructure(structure);
					// The file name comes from the result's url, which is passed to the
					// cache table in the URL position. That name is then stored so that
					// loadCachedData() and the fallbacks can find the structure offline.
					String structureFilename = FileUtils.getFileName(structureResult.getUrl(), true);
					StructureStore.setStructureFilename(getApplicationContext(), structureFilename);
					StructureStore.saveObject(getApplicationContext(), structureFilename, structure);
					onSyncFinished();
				} else{
					structure = StructureStore.loadStructure(getApplicationContext());
					DocumentStore.getInstance().setStructure(structure);
				}

				structureReady = true;
				
				if (indexResult != null) {
					IndexPdeipDto dto;
					if (indexResult.getStatusCode() == HttpStatus.SC_OK) {
						dto = XmlModelParser.parse(IndexPdeipDto.class,
								this.indexResult.getBody());
						DocumentStore.getInstance().setIndex(dto);
						String filename = FileUtils.getFileName(
								indexResult.getUrl(), true);
						StructureStore.setPdeipFilename(getApplicationContext(), filename);
						StructureStore.saveObject(getApplicationContext(), filename, dto);
					} else {
						String pdeipFilename = StructureStore.getPdeipFilename(getApplicationContext());
						dto = StructureStore.readObject(getApplicationContext(), pdeipFilename, IndexPdeipDto.class);
						DocumentStore.getInstance().setIndex(dto);
					}
				}
				
				// This is set even when there was no index download, so that a structure without
				// an index still lets the full sync complete.
				indexReady = true;
				tryCompleteSync();
			} catch (Exception e) {
				AppLog.logException("TAG_CONFIGURATION", e);
				reportError(e);
			}
		
		/**
		 * If action defined in intent is to update structure, updates structure and sends file downloaded event to the ui if succeeded.
		 */
		} else if (("syncForUpdatesFromBackground".equalsIgnoreCase(syncAction) || 
				"syncForUpdatesFromPushNotification".equalsIgnoreCase(syncAction) ||
				"syncForUpdatesFromTimeSlot".equalsIgnoreCase(syncAction) ||
				"syncForUpdatesFromTimer".equalsIgnoreCase(syncAction)) && 
				!isFinished()) {
			
			try {
				
				// The structure result is always handled as not modified here, so the cached structure is used.
				this.structureResult.setStatusCode(HttpStatus.SC_NOT_MODIFIED);
				
				StructureDto structure;
				if(this.structureResult.getStatusCode() == HttpStatus.SC_OK) {
					structure = XmlModelParser.parse(StructureDto.class, this.structureResult.getBody());
					SectionUtils.removeHiddenSections(structure);
					DocumentStore.getInstance().setSecondaryStructure(structure);
					hasNewUpdates = true;
				} else {
					 structure = StructureStore.loadStructure(getApplicationContext());
					DocumentStore.getInstance().setSecondaryStructure(structure);
					hasCachedUpdates = true;
				}
				
				IndexPdeipDto dto;
				if(indexResult != null && this.indexResult.getStatusCode() == HttpStatus.SC_OK) {
					dto = XmlModelParser.parse(IndexPdeipDto.class, this.indexResult.getBody());
					DocumentStore.getInstance().setSecondaryIndex(dto);
					hasNewUpdates = true;
				} else{
					String pdeipFilename = StructureStore.getPdeipFilename(getApplicationContext());
					if(pdeipFilename != null) {
						dto = StructureStore.readObject(getApplicationContext(), pdeipFilename, IndexPdeipDto.class);
						DocumentStore.getInstance().setSecondaryIndex(dto);
						hasCachedUpdates = true;
					}
				}
				
				
			} catch (Exception e) {
				AppLog.logException("TAG_CONFIGURATION", e);
				// A failure during an update sync is only logged. The service is not stopped and
				// no failure event is sent.
				return;
			}
			
			tryCompleteSync();
		}
	}

	/**
	 * It downloads the index file using url param in spy file.
	 * @param dto	SpyDto	dto of spy file related to index to download.
	 */
	private void downloadIndexFile(final SpyDto dto) {
		
		AppLog.logDebug("TAG_CONFIGURATION", "DOWNLOADING INDEX FILE");
		indexCacheEntry = ResourceCacheDao.findByUrl(dto.getIndex().getUrl());
		String etag = null;
		String lastModified = null;
		
		if(indexCacheEntry != null) {
			etag = indexCacheEntry.getEtag();
			lastModified = indexCacheEntry.getLastModified();
		}
		
		RequestExecutor.getInstance().downloadFileWithAuth(dto.getIndex().getUrl(), etag, lastModified,
				new ResponseCallback(){

					@Override
					public void onDownloadStatus(int error) {
						AppLog.logDebug("TAG_CONFIGURATION", "INDEX FILE DOWNLOADED WITH ERROR " + error);
						reportErrorMessage(String.valueOf(error));
					}

					@Override
					public void onDownloadFailure(Throwable error) {
						AppLog.logDebug("TAG_CONFIGURATION", "INDEX FILE DOWNLOADED WITH ERROR " + error.getMessage());
						reportError(error);
					}

					@Override
					public void onDownloadNotModified(RequestOptions result) {
						AppLog.logDebug("TAG_CONFIGURATION", "INDEX FILE NOT MODIFIED");
						// A not-modified result is stored just like a fresh one, and
						// processDownloadedFiles() picks the cached copy by its status code.
						indexResult = result;
						processDownloadedFiles();
					}

					@Override
					public void onDownloadSuccess(RequestOptions result) {
						AppLog.logDebug("TAG_CONFIGURATION", "INDEX FILE DOWNLOADED WITH SUCCESS");
						indexResult = result;
						processDownloadedFiles();
					}
				});
		
	}
	
	/**
	 *  Downloads the structure file using url param in spy file.
	 * @param dto	SpyDto	dto of the spy file related to structure to download.
	 */
	private void downloadStructure(final SpyDto dto) {
		
		AppLog.logDebug("TAG_CONFIGURATION", "DOWNLOADING STRUCTURE FILE");
		structureCacheEntry = ResourceCacheDao.findByUrl(dto.getStructure().getUrl());
		String etag = null;
		String lastModified = null;
		
		if(structureCacheEntry != null) {
			etag = structureCacheEntry.getEtag();
			lastModified = structureCacheEntry.getLastModified();
		}
		
		RequestExecutor.getInstance().downloadFileWithAuth(dto.getStructure().getUrl(), etag, lastModified,
				new ResponseCallback(){

					@Override
					public void onDownloadStatus(int error) {
						AppLog.logDebug("TAG_CONFIGURATION", "STRUCTURE FILE DOWNLOADED WITH ERROR " + error);
						reportErrorMessage(String.valueOf(error));
					}

					@Override
					public void onDownloadFailure(Throwable error) {
						AppLog.logDebug("TAG_CONFIGURATION", "STRUCTURE FILE DOWNLOADED WITH ERROR " + error.getMessage());
						reportError(error);
					}

					@Override
					public void onDownloadNotModified(RequestOptions result) {
						AppLog.logDebug("TAG_CONFIGURATION", "STRUCTURE FILE NOT MODIFIED");
						structureResult = result;
						// An index entry with both an empty URL and an empty version means there
						// is no index, so the files are processed straight away without an index
						// download.
						if(dto.getIndex().getUrl().equalsIgnoreCase("") && dto.getIndex().getVersion().equalsIgnoreCase("")) {
							processDownloadedFiles();
						} else {
							downloadIndexFile(dto);
						}
					}

					@Override
					public void onDownloadSuccess(RequestOptions result) {
						AppLog.logDebug("TAG_CONFIGURATION", "STRUCTURE FILE DOWNLOADED WITH SUCCESS");
						structureResult = result;
						if(dto.getIndex().getUrl().equalsIgnoreCase("") && dto.getIndex().getVersion().equalsIgnoreCase("")) {
							processDownloadedFiles();
						} else {
							downloadIndexFile(dto);
						}
						
					}
				});
	}
	
	/**
	 * It download the structure spy file, that contains entries for structure and the index file.
	 */
	private void downloadStructureSpy() {
		
		AppLog.logDebug("TAG_CONFIGURATION", "DOWNLOADING STRUCTURE SPY FILE");
		
		String url = DocumentStore.getInstance().getTranslation("structureChangesMonitor");
		RequestExecutor.getInstance().downloadFile(url,
				new ResponseCallback(){

					@Override
					public void onDownloadStatus(int error) {
						AppLog.logDebug("TAG_CONFIGURATION", "STRUCTURE SPY FILE DOWNLOADED WITH ERROR " + error);
						reportErrorMessage(String.valueOf(error));
					}

					@Override
					public void onDownloadFailure(Throwable error) {
						AppLog.logDebug("TAG_CONFIGURATION", "STRUCTURE SPY FILE DOWNLOADED WITH ERROR " + error.getMessage());
						reportError(error);
					}

					@Override
					public void onDownloadSuccess(
							RequestOptions result) {
						AppLog.logDebug("TAG_CONFIGURATION", "STRUCTURE SPY FILE DOWNLOADED WITH SUCCESS");
						SpyDto dto = parseSpyFile(result.getBody());	
						if(dto == null) {
							// A spy file that cannot be parsed goes through the same failure path
							// as a network error.
							onDownloadFailure(new Exception("CANNOT PARSE SPY FILE"));
						} else {
							downloadStructure(dto);
						}
					}
				});
	}
	
	
	/**
	 * Notifies the interested components that a new structure file is available.
	 * It only sends it if download file service is running in "syncAllData" mode.
	 */
	private void onSyncFinished() {
		// Update syncs never announce a new structure file; only a full sync does.
		if("syncAllData".equalsIgnoreCase(syncAction)) {
			syncStatusNotifier.sendNewStructureFileAvailable();
		}
	}
	
	
	/**
	 * It parses the spy file with structure download.
	 * @param file	byte[] 			spy file content.
	 * @return		SpyDto			spy object, or null if it cannot be parsed.
	 */
	private SpyDto parseSpyFile(byte[] file) {
		SpyDto spyDto = null;
		try {
			spyDto = XmlModelParser.parse(SpyDto.class, file);
		} catch (Exception e) {
			AppLog.logException("TAG_CONFIGURATION", e);
			AppLog.logDebug("TAG_CONFIGURATION", "READING STRUCTURE SPY FILE WITH ERROR " + e.getMessage());
			spyDto = null;
		}
		
		return spyDto;
	}
	
	
	/**
	 * It parses the downloaded configuration file, applies it and saves it.
	 * @param result 	RequestOptions	downloaded configuration file.
	 * @throws Exception 	if the file cannot be parsed or saved.
	 * @throws ApiException 
	 */
	private void saveConfigFile(RequestOptions result) throws Exception, ApiException {
		
		AppLog.logDebug("TAG_CONFIGURATION", "SAVING CONFIG FILE");
		
		try {
			ConfigDto dto = XmlModelParser.parse(ConfigDto.class, result.getBody());
			DocumentStore.getInstance().applyConfig(dto);
			StructureStore.saveObject(getApplicationContext(), "configFilename", dto);
			AppLog.logDebug("TAG_CONFIGURATION", "CONFIG FILE PARSED WITH SUCCESS");
		} catch (Exception e) {
			AppLog.logException("TAG_CONFIGURATION", e);
			AppLog.logDebug("TAG_CONFIGURATION", "SAVING CONFIG FILE WITH ERROR " + e.getMessage());
			// The exception is rethrown after logging, so the caller's catch reports the failure
			// and stops the service.
			throw e;
		}
	}
	
	
	/**
	 * It copies the zip file and unzip the archive in the template staging folder in configuration staging folder.
	 * @param result 			RequestOptions	downloaded archive.
	 * @param themesFileName 	String			name of the archive file.
	 * @throws IOException 
	 */
	private void saveThemeFiles(RequestOptions result, String themesFileName) throws IOException {
		
		AppLog.logDebug("TAG_CONFIGURATION", "SAVING THEME FILES");
		
		StagingStorage stagingStorage  = new StagingStorage(this);
		File archive = stagingStorage.getTemplateFile(themesFileName);
		// The archive is created before writing. An existing file is kept and then overwritten by
		// writeBytes.
		archive.createNewFile();
		
		try {
			FileUtils.writeBytes(result.getBody(), archive);
			FileUtils.unzip(archive, stagingStorage.getFolder(ConfigTypes.Folders.FolderName.FOLDER_STAGING_TEMPLATE).getAbsolutePath());
			AppLog.logDebug("TAG_CONFIGURATION", "THEME FILES SAVED WITH SUCCESS");
		} catch (IOException e) {
			AppLog.logException("TAG_CONFIGURATION", e);
			AppLog.logDebug("TAG_CONFIGURATION", "SAVING THEME FILES WITH ERROR " + e.getMessage());
			throw e;
		}
	}
	
	/**
	 * It parses the app UX file in memory and uses the singleton to hold it.
	 * @param result 	byte[]	app UX file content.
	 * @throws Exception 
	 */
	private void parseAppUxFile(byte[] result) throws Exception {
		
		AppLog.logDebug("TAG_CONFIGURATION", "PARSING APP UX FILE");
		
		try {
			UxDto uxDto = XmlModelParser.parse(UxDto.class, result);
			
			// Icons are preloaded into the image cache. The image loader has no synchronous load,
			// and this callback's thread has no looper, so its results are posted to the main one.
			DisplayImageOptions iconOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisc(true).handler(new Handler(Looper.getMainLooper())).build();
			for(UxNavigationBarEntryDto dto : uxDto.getNavigation().getBarEntries()) {
				if(dto.getIconUrl() != null) {
					ImageLoader.getInstance().loadImage(dto.getIconUrl(), iconOptions, null);
				}
			}
			
			for(UxNavigationBarEntryDto dto : uxDto.getNavigation().getDrawerEntries()) {
				if(dto.getIconUrl() != null){
					ImageLoader.getInstance().loadImage(dto.getIconUrl(), iconOptions, null);
				}
			}
			
			
			UxConfigHolder.getInstance().setUx(uxDto);
			StructureStore.saveObject(getApplicationContext(), "appUxDto", uxDto);
			AppLog.logDebug("TAG_CONFIGURATION", "APP UX PARSED WITH SUCCESS");
		} catch (Exception e) {
			AppLog.logDebug("TAG_CONFIGURATION", "APP UX FILE WITH ERROR " + e.getMessage());
			AppLog.logException("TAG_CONFIGURATION", e);
			throw e;
		}
	}
	
	
	/**
	 * Every exit path goes through this method, so the finished flag is set before the service
	 * stops itself.
	 */
	private void stopSync() {
		this.finished = true;
		stopSelf();
	}
	
	
}
