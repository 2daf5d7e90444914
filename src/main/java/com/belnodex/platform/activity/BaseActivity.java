/*
 * Decides how a requested section reaches the screen. If all of a section's page files are already
 * on disk, it is shown at once. Otherwise a loading dialog is shown and the navigation manager is
 * asked to prepare the section; the result comes back through the deferred-job listener or a local
 * broadcast. Every path ends in showSection, which either starts VideoCoverActivity for an opening
 * section or puts a section fragment into the content frame, and updates the HistoryManager
 * singleton and the title to match. The fragment back stack and that history are kept in step by
 * the back-stack listener. Local receivers live between onResume and onPause, while the
 * connectivity receiver is registered in onCreate.
 */
package com.belnodex.platform.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import com.belnodex.platform.DocumentStore;
import com.belnodex.platform.ResourceIds;
import com.belnodex.platform.activity.base.AppActivity;
import com.belnodex.platform.activity.listener.NavigationListener;
import com.belnodex.platform.broadcast.ConfigurationStatusReceiver;
import com.belnodex.platform.broadcast.ConnectivityListener;
import com.belnodex.platform.broadcast.PlatformBroadcaster;
import com.belnodex.platform.broadcast.RelativeStatusReceiver;
import com.belnodex.platform.lifecycle.LifecycleListener;
import com.belnodex.platform.cor.processing.ProcessingContext;
import com.belnodex.platform.cor.factory.PageChainBuilder;
import com.belnodex.platform.cor.chain.ChainMessage;
import com.belnodex.platform.cor.context.HandlerContext;
import com.belnodex.platform.cor.task.PageTask;
import com.belnodex.platform.conf.ConfigTypes;
import com.belnodex.platform.conf.RelativeService;
import com.belnodex.platform.exception.ApiException;
import com.belnodex.platform.exception.ServiceException;
import com.belnodex.platform.fragment.OnToggleListener;
import com.belnodex.platform.fragment.pager.SectionFragmentFactory;
import com.belnodex.platform.log.AppLog;
import com.belnodex.platform.manager.BaseApplication;
import com.belnodex.platform.manager.ConfigUpdateNotifier;
import com.belnodex.platform.manager.ConfigurationManager;
import com.belnodex.platform.manager.NavigationManager;
import com.belnodex.platform.model.dto.structure.StructureDto;
import com.belnodex.platform.model.dto.structure.page.PageDto;
import com.belnodex.platform.model.dto.structure.section.SectionDto;
import com.belnodex.platform.net.http.NetUtils;
import com.belnodex.platform.history.HistoryManager;
import com.belnodex.platform.structure.StructureStore;
import com.belnodex.platform.storage.CrashLogStorage;
import com.belnodex.platform.storage.ProductionStorage;
import com.belnodex.platform.ui.theme.UiStyleManager;
import com.belnodex.platform.util.SectionUtils;

import java.io.File;

public abstract class BaseActivity extends NavigationActivity implements NavigationListener,
		LifecycleListener, AppActivity {

    /**
     * Used only by the relative receiver, to send the first section of a freshly loaded relative
     * structure with sendAddHighToQueue.
     */
    private PlatformBroadcaster sectionLoader = new PlatformBroadcaster(this);

	/**
	 * Resolves the on-disk locations of page files and folders; isSectionStored checks these
	 * paths, and VideoCoverActivity resolves paths the same way.
	 */
	private ProductionStorage contentCache = new ProductionStorage(this);
	private SectionCompletedReceiver completedReceiver = new SectionCompletedReceiver();
	/**
	 * Fetched from the application's manager registry while the activity is being constructed, so
	 * the registry must already hold this manager by then.
	 */
	private NavigationManager navigationManager = (NavigationManager)BaseApplication.getInstance().getManagers().getManager("belnoDexPlatformNavigationManager");
	/** Sections shown over another, on the back stack. */
	private int sectionsShownOver;

	/**
	 * Back that takes a section shown over another off the back stack pops its history entry too,
	 * and the title is again the one of the section now current.
	 */
	private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
		@Override
		public void onBackStackChanged() {
			// Counts the back-stack entries named with the section fragment tag.
			// addFragmentToBackStack names each entry after its fragment tag, so only sections
			// shown over another are counted.
			FragmentManager fragments = getSupportFragmentManager();
			int shownOver = 0;
			for (int i = 0; i < fragments.getBackStackEntryCount(); i++) {
				if (SectionFragmentFactory.TAG.equals(fragments.getBackStackEntryAt(i).getName())) {
					shownOver++;
				}
			}
			// Only a drop in the count means such a section was removed, and a depth above one
			// keeps the root entry. Example: if the count goes from 2 to 1 while the current depth
			// is 3, one history entry is popped and the title is taken from the entry that is now
			// current.
			if (shownOver < sectionsShownOver && HistoryManager.getInstance().hasEntries()
					&& HistoryManager.getInstance().getCurrent().getDepth() > 1) {
				HistoryManager.getInstance().pop();
				setTitle(HistoryManager.getInstance().getCurrent().getTitle());
			}
			// Stored on every change, including pushes that raise the count, so the next change
			// compares against the real current count.
			sectionsShownOver = shownOver;
		}
	};

	// Lifecycle
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered on the activity context, not through LocalBroadcastManager, and not removed
		// in onPause; unregisterConnectivityReceiver is the only place that removes it.
		registerReceiver(connectivityListener, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
		navigationManager.setJobListener(new NavigationManager.JobListener() {
			@Override
			public void onJobDeferred(int section){
				ProcessingContext coverContext = new ProcessingContext();
				// A stored section is shown straight from DocumentStore. Otherwise a one-element
				// failure array, whose entry is null, makes showSection show the error toast and
				// close the loading dialog instead of showing the section.
				if(isSectionStored(section)) {
					SectionDto sectionDto = DocumentStore.getInstance().getSection(section);
					coverContext.setSection(sectionDto);
				} else {
					String[] errors = new String[1];
					coverContext.setFailedPageIds(errors);
				}
				showSection(coverContext);
			}
		});
	}

	// true when every page file of the section is already stored
	private boolean isSectionStored(int section) {
		// CrashLogStorage is only used to derive the file name of PDF pages.
		SectionDto sectionDto = DocumentStore.getInstance().getSection(section);
		CrashLogStorage storage = new CrashLogStorage(this);

		// Starts true, so a section with no pages, or with pages of none of the three checked
		// types, counts as stored.
		boolean stored = true;
		for(PageDto pageDto : sectionDto.getPages()) {
			// Basic templates need their HTML file, PDF pages need their named file inside the
			// page folder, and precompiled templates need only the page directory.
			if(pageDto.getPageType() == ConfigTypes.PageType.template_basic) {
				File location = contentCache.getHtmlFile(sectionDto, pageDto);
				stored = stored && location.exists();
			} else if(pageDto.getPageType() == ConfigTypes.PageType.pdf) {
				String pathLeaf = storage.getPageFileName(pageDto);
				File location = contentCache.getPageFileIn(sectionDto, pageDto, pathLeaf);
				stored = stored && location.exists();
			} else if(pageDto.getPageType() == ConfigTypes.PageType.template_precompiled) {
				File location = contentCache.getPageDir(sectionDto, pageDto);
				stored = stored && location.exists();
			}
		}

		return stored;
	}

	@Override
	protected void onResume() {
		// All three receivers are registered before super.onResume and removed in onPause, so
		// broadcasts sent while the activity is paused never reach it.
		LocalBroadcastManager.getInstance(this).registerReceiver(configurationListener,
				new IntentFilter("belnoDexPlatformConfigurationStatusIntentAction"));
		LocalBroadcastManager.getInstance(this).registerReceiver(completedReceiver,
				new IntentFilter("belnoDexPlatformActivityConnectorCompletedSectionIntentAction"));
		LocalBroadcastManager.getInstance(this).registerReceiver(relativeListener,
				new IntentFilter("belnoDexPlatformRelativeStatusIntentAction"));
		super.onResume();
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(configurationListener);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(completedReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(relativeListener);
		super.onPause();
	}

	//Controllo se lo stato della configurazione cambia
	private ConfigurationStatusReceiver configurationListener = new ConfigurationStatusReceiver() {
		// Configuration failures are only logged; the menu and UI stay as they were.
		@Override
		public void onConfigurationFailedWithCode(int errorCode) {
			AppLog.logDebug("TAG_CONFIGURATION",
					"CONFIGURATION COMPLETE WITH FAIL ERROR CODE: " + errorCode);
		}

		@Override
		public void onConfigurationFailed(String errorMsg) {
			AppLog.logDebug("TAG_CONFIGURATION",
					"CONFIGURATION COMPLETE WITH FAIL: "+errorMsg);
		}

		@Override
		public void onConfigurationComplete() {
			AppLog.logDebug("TAG_CONFIGURATION",
					"CONFIGURATION COMPLETE WITH SUCCESS");

			// Rebuilds the menu, reloads the app UI style, and refreshes the orientation only when
			// the configuration is horizontal. The configuration is read after loadAppUi.
			BaseActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					replaceMenu();
					BaseActivity.this.invalidateOptionsMenu();
					UiStyleManager.getInstance().loadAppUi();
					boolean isHorizontal = ((ConfigurationManager) getService("belnoDexPlatformConfigurationManager")).getConfiguration().isHorizontal();
					if (isHorizontal) {
						BaseActivity.this.updateOrientation();
					}
				}
			});

		}

		@Override
		public void onAppUiAvailable() {
			// When the app UI becomes available, the activity reloads before the menu is replaced.
			BaseActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					reload();
					replaceMenu();
				}

			});
		}
	};


	/** receiver notification for a section updated */
	public class SectionCompletedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent intent) {
			// The action is compared ignoring case, and only two extras are acted on.
			if ("belnoDexPlatformActivityConnectorCompletedSectionIntentAction".equalsIgnoreCase(intent.getAction())) {
				Bundle bundle = intent.getExtras();
				// Under the section-index key the intent carries a serialized ProcessingContext.
				// It is shown on the UI thread through showJobResult, which adds a toast.
				if (bundle.containsKey("belnoDexPlatformActivityConnectorSectionIndexExtra")) {
					BaseActivity.this.runOnUiThread(new Runnable() {
						public void run() {
                            ProcessingContext coverContext = (ProcessingContext) intent.getSerializableExtra("belnoDexPlatformActivityConnectorSectionIndexExtra");
                            showJobResult(coverContext);
						}
					});
				} else if (bundle.containsKey("belnoDexPlatformActivityConnectionCorReport")) {
	        		// A chain report is passed straight to showSection, without posting and
	        		// without the toast.
	        		ProcessingContext coverContext = (ProcessingContext) bundle.getSerializable("belnoDexPlatformActivityConnectionCorReport");
	        		showSection(coverContext);
	        	}
			}
		}
	}

	/**
	 * A new connection and a connection change both call onBegin; losing the connection calls
	 * onEnd.
	 */
	private ConnectivityListener connectivityListener = new ConnectivityListener() {
		@Override
		public void onConnected() {
			BaseActivity.this.onBegin();
		}

		@Override
		public void onConnectionChanged() {
			BaseActivity.this.onBegin();
		}

		@Override
		public void onDisconnected() {
			BaseActivity.this.onEnd();
		}
	};

	private RelativeStatusReceiver relativeListener = new RelativeStatusReceiver() {

		@Override
		public void onRelativeIdReceived(String id) {
            AppLog.logDebug("TAG_FRONT_END", "RELATIVE PROCESSED SUCCESSFUL " + id);
            try {
                // The structure file is read by the id exactly as received, and only its first
                // section is queued. A ServiceException is only logged.
                StructureDto store = StructureStore.loadStructureFile(getApplicationContext(), id);
                sectionLoader.sendAddHighToQueue(store.getSections().get(0), true);
            } catch (ServiceException e) {
                AppLog.logException("TAG_FRONT_END", e);
            }
		}

		@Override
		public void onRelativeFailed(String id) {
            AppLog.logDebug("TAG_FRONT_END", "RELATIVE PROCESSED FAILING " + id);
            // A failed relative only closes the loading dialog that processRelative showed.
            dismissLoadingDialog();
		}
	};

    /**
     * Looks up a manager by id in the application's registry. Callers cast the result to the type
     * they expect.
     */
    public Object getService(String serviceId) {
        BaseApplication application =  (BaseApplication) getApplication();
        BaseApplication.ManagerRegistry registry = application.getManagers();
        return registry.getManager(serviceId);
    }

    public BaseApplication.ManagerRegistry getServices() {
        BaseApplication application =  (BaseApplication) getApplication();
        return application.getManagers();
    }

	@Override
	protected void onSectionRequested(int index, boolean back) {
        // The branches are tried in order. A pending structure update wins: the back stack and
        // history go back to the root, and the requested index is not opened. With back at depth
        // one no branch matches, so nothing happens.
        if(reloadStructure()) {
            popBackStack();
            HistoryManager.getInstance().trimToRoot();
            refreshMenu();
            dismissLoadingDialog();
        }
        else if(HistoryManager.getInstance().hasEntries() && HistoryManager.getInstance().getCurrent().getDepth() > 1 && back) {
            // Back from a nested section (depth above one) only returns to the root. The menu is
            // refreshed, but no section is opened.
            popBackStack();
            HistoryManager.getInstance().trimToRoot();
            refreshMenu();
        }
        else if(HistoryManager.getInstance().hasEntries() && HistoryManager.getInstance().getCurrent().getDepth() > 1 && !back) {
            // A forward request from a nested section first returns to the root, then opens the
            // index. The stored-files check decides between showing it now and asking the
            // navigation manager.
            popBackStack();
            HistoryManager.getInstance().trimToRoot();
            // controllo se è presente offline
            if(isSectionStored(index)) {
                ProcessingContext coverContext = new ProcessingContext();
                SectionDto sectionDto = DocumentStore.getInstance().getSection(index);
                coverContext.setSection(sectionDto);
                showSection(coverContext);
            } else {
                showDialog();
                navigationManager.doDirtyJob(index, true, true);
            }
        }
        else if(!back) {
			// controllo se è presente offline
			if(isSectionStored(index)) {
				// At the root, a forward request opens the section directly when it is stored.
				// Otherwise the dialog is shown, and the result arrives later through the job
				// listener or a broadcast.
				ProcessingContext coverContext = new ProcessingContext();
				SectionDto sectionDto = DocumentStore.getInstance().getSection(index);
				coverContext.setSection(sectionDto);
				showSection(coverContext);
			} else {
				showDialog();
				navigationManager.doDirtyJob(index, true, true);
			}
		}
	}

	/**
	 * Returns true only when the pending update was fully applied and saved; any earlier exception
	 * leaves it false.
	 */
	private boolean reloadStructure(){
        boolean updated = false;
        try {
            // Applies a pending structure update, if any
            if(StructureStore.hasStructureForUpdate(this)) {
                String fileName = StructureStore.getStructureForUpdateFilename(this);
                StructureDto store = StructureStore.readObject(this, fileName, StructureDto.class);
                // The dialog shown here is closed by onSectionRequested once this returns true.
                showDialog();

                // Only sections within their schedule at DocumentStore's current time have their
                // page chains run; the others are saved without processing.
                long nowTime = DocumentStore.getInstance().now();
                for(SectionDto section : store.getSections()) {
                    boolean timed = SectionUtils.isWithinSchedule(section, nowTime);
                    if(timed) {
                        for(PageDto page : section.getPages()) {
                            // Each page of a scheduled section gets its own chain, built without a
                            // listener. A null result means the page has no chain.
                            PageTask<ChainMessage> task = PageChainBuilder.buildChain(section, page, null);
                            // The task runs on this thread, with caching on; its results are not
                            // inspected here.
                            if (task != null) {
                                HandlerContext context = new HandlerContext();
                                context.setListener(task);
                                task.setContext(context);
                                task.setCacheEnabled(true);
                                task.run();
                            }
                        }
                    }
                }
                // After processing, the pending flag is cleared, the update file becomes the
                // current structure file, the structure is saved, and the updater is notified. An
                // exception partway through is logged, and the steps already done are not undone.
                StructureStore.clearStructureForUpdate(this);
                StructureStore.setStructureFilename(this, fileName);
                StructureStore.saveObject(this, fileName, store);
                ((ConfigUpdateNotifier)getService("belnoDexPlatformUpdaterManager")).notifyUpdate();
                updated = true;
            }
        }
        catch (ServiceException ex) {
            AppLog.logException("TAG_FRONT_END", ex);
        }
        catch (ApiException ex) {
            AppLog.logException("TAG_FRONT_END", ex);
        }
        return updated;
    }

	@Override
	public void goBack() {
		onBackPressed();
	}

	@Override
	public void navigateToSection(int index){
		// Always goes through the navigation manager, without the stored-files check that
		// onSectionRequested does.
		navigationManager.doDirtyJob(index, true, true);
	}

	@Override
	public void onRetry(){
		retry();
	}

	/**
	 * Same as showSection, plus a short toast and a log line, for sections prepared in the
	 * background.
	 */
	private void showJobResult(ProcessingContext coverContext) {
		AppLog.showShortToast(getApplicationContext(), "Job Available");
		AppLog.logDebug("TAG_FRONT_END", "Job Available");
        showSection(coverContext);
	}

	protected void unregisterConnectivityReceiver(){
		try {
			// The system throws IllegalArgumentException when the receiver is not registered, so a
			// second call just does nothing.
			unregisterReceiver(connectivityListener);
		} catch(IllegalArgumentException ex) {
			// silent
		}
	}

	@Override
	public void processRelative(String routeId){
        AppLog.logDebug("TAG_FRONT_END", "PROCESSING RELATIVE "+routeId);
        try {
            // Slashes in the route id are replaced with underscores to form the stored file name,
            // but the service is given the id with its slashes.
            StructureDto store = StructureStore.loadStructureFile(this, routeId.replace("/", "_"));
            // A null structure means the relative is not stored. When online, the dialog is shown
            // and RelativeService is started, and the outcome returns through relativeListener.
            // When offline, a failure context makes showSection show the error toast.
            if(store == null) {
                if(NetUtils.isNetworkAvailable(this)) {
                    showDialog();
                    Intent intent = new Intent(this, RelativeService.class);
                    intent.putExtra("relativeId", routeId);
                    startService(intent);
				} else {
					dismissLoadingDialog();
					AppLog.showLongToast(this.getApplicationContext(), "BelnoDexActivity: foglia non disponibile, connessione non disponibile (ID: " + routeId + ")");
					ProcessingContext coverContext = new ProcessingContext();
					String[] errors = new String[1];
					coverContext.setFailedPageIds(errors);
					showSection(coverContext);
				}
            }
            else {
                // A stored relative shows its first section.
                ProcessingContext coverContext = new ProcessingContext();
                SectionDto sectionDto = store.getSections().get(0);
                coverContext.setSection(sectionDto);
                showSection(coverContext);
            }
        }
        catch (ServiceException ex) {
            AppLog.logException("TAG_FRONT_END", ex);
            // A read failure starts the service anyway, without checking the network or showing
            // the dialog.
            Intent intent = new Intent(this, RelativeService.class);
            intent.putExtra("relativeId", routeId);
            startService(intent);
        }
	}

	@Override
	public void openSectionByName(String name){
		navigateToSectionId(name);
	}

	@Override
	public void openStructureSection(String structureId) {
		processRelative(structureId);
	}

	@Override
	public void openSection(String sectionId) {
		openSectionByName(sectionId);
	}

	@Override
	public void closeSection() {
		goBack();
	}

	private void navigateToSectionId(String name) {
		// The index from DocumentStore is passed on as is, with no stored-files check.
		int sectionId = DocumentStore.getInstance().indexOfSection(name);
		navigationManager.doDirtyJob(sectionId, true, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 1001) {
			// The cover was closed from its page
			if (resultCode == 1002 && !navigationManager.canHandle("close")) {
				// Result 1002 comes from the cover's close URL. Unless the navigation manager
				// handles "close", the current section is reopened on a later main-loop turn,
				// after this callback returns, and the action bar is shown again.
				new Handler().post(new Runnable(){
					public void run() {
						int index = DocumentStore.getInstance().getCurrentSectionIndex();
						openSection(index, false);
					}
				});
				getActionBar().show();
			}
			// The cover was left with a back press
			if (resultCode == 1003) {
				// Result 1003 means the cover was left with back, so this activity finishes as
				// well.
				finish();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only logs; no view state is rebuilt here.
		super.onConfigurationChanged(newConfig);
		AppLog.logDebug("TAG_FRONT_END", "onConfigurationChanged");
	}

	private void showSection(ProcessingContext coverContext){
		// Any entry in the failed page id array means processing failed, even if the entries are null.
		if (coverContext.getFailedPageCount() > 0) {
			// Nothing is shown, and the history and back stack are left as they were.
			AppLog.logDebug("TAG_FRONT_END",
					"Cover not available due to error in processing step");
			AppLog.showShortToast(this, "Cover Processed with Errors");
			dismissLoadingDialog();
		} else {
			SectionDto section = coverContext.getSection();
			// Nothing happens when the section is already the current history entry; section ids
			// are compared ignoring case.
			if (HistoryManager.getInstance().getCurrent() == null || !HistoryManager.getInstance().getCurrent().getSectionId().equalsIgnoreCase(section.getSectionId())) {
				if(DocumentStore.getInstance().isSectionReady(section.getSectionId())){
					// An opening section starts the cover activity with request code 1001, which
					// onActivityResult reads, and leaves the history unchanged.
					if (section.getSectionType() == ConfigTypes.StartMode.opening ) {
						beforeCoverShown();
						Intent intent = new Intent(this,VideoCoverActivity.class);
						intent.putExtra("section_dto", section);
						startActivityForResult(intent, 1001);
						((NavigationManager) getService("belnoDexPlatformNavigationManager")).notifyUrl(section.getSectionId());
					} else {
						beforeSectionShown();
						Fragment contentFragment = SectionFragmentFactory.newInstance(section, coverContext, UiStyleManager.getInstance().getScrollDirection(this));
						// The first section pushes a root entry. After that, a ready section
						// overwrites the current entry in place, so the depth does not change.
						// Every section needs at least one page here.
						if (!HistoryManager.getInstance().hasEntries()) {
							HistoryManager.getInstance().push(section.getGroupId(), section.getSectionId(), section.getPages().get(0).getPageId(), section.getTitle());
						} else {
							HistoryManager.getInstance().getCurrent().setTitle(section.getTitle());
							HistoryManager.getInstance().getCurrent().setSectionId(section.getSectionId());
							HistoryManager.getInstance().getCurrent().setGroupId(section.getGroupId());
							HistoryManager.getInstance().getCurrent().setPageId(section.getPages().get(0).getPageId());
						}
						replaceFragment(ResourceIds.ViewIds.content_frame, contentFragment, SectionFragmentFactory.TAG);
						setTitle(section.getTitle());
						((NavigationManager) getService("belnoDexPlatformNavigationManager")).notifyUrl(section.getSectionId());
					}
				} else {
					// A section that is not ready is pushed as a new history entry and stacked
					// over the current fragment. The existing pager, if any, is first told
					// onToggle(false).
					setTitle(section.getTitle());
					HistoryManager.getInstance().push(section.getGroupId(), section.getSectionId(),
							section.getPages().get(0).getPageId(), section.getTitle());

					OnToggleListener pagerListener = (OnToggleListener) findFragment(SectionFragmentFactory.TAG);
					if(pagerListener != null) {
						pagerListener.onToggle(false);
					}

					Fragment contentFragment = SectionFragmentFactory
							.newInstance(section, coverContext, UiStyleManager
									.getInstance().getScrollDirection(this));

					((NavigationManager) getService("belnoDexPlatformNavigationManager")).notifyUrl(section.getSectionId());

					// At depth one the fragment is added without a back-stack entry. Deeper
					// sections go on the back stack, so back removes them and backStackListener
					// pops their history entry.
					if(HistoryManager.getInstance().getCurrent().getDepth() == 1) {
						addFragment(ResourceIds.ViewIds.content_frame, contentFragment,
								SectionFragmentFactory.TAG);
					}
					else {
						addFragmentToBackStack(ResourceIds.ViewIds.content_frame, contentFragment,
								SectionFragmentFactory.TAG);
					}
				}
                // The options menu is rebuilt only in the horizontal configuration.
                if(((ConfigurationManager) getService("belnoDexPlatformConfigurationManager")).getConfiguration().isHorizontal()) {
                    refreshMenu();
                }
			}
		}
	}

    private void refreshMenu() {
        invalidateOptionsMenu();
    }

}
