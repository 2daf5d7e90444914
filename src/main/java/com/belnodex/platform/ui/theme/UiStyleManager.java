/*
 * Holds the app's UI style values as string maps and resolves colours, plain values, section icon
 * pairs and scroll direction from them. A lookup falls back from a per-group or per-section entry
 * to the downloaded overrides, then to the built-in defaults from setDefaults, then to black for
 * colours. loadAppUi downloads an XML style when the network is up, parses it with XmlModelParser,
 * applies it and stores it under "appUiDto"; offline, it or loadOfflineUi applies the stored copy
 * instead. applyStyle is the only writer of the override and entry maps, which the singleton
 * shares with every caller.
 */
package com.belnodex.platform.ui.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.belnodex.platform.DocumentStore;
import com.belnodex.platform.broadcast.PlatformBroadcaster;
import com.belnodex.platform.exception.ServiceException;
import com.belnodex.platform.fragment.pager.SectionFragmentFactory;
import com.belnodex.platform.log.AppLog;
import com.belnodex.platform.manager.BaseApplication;
import com.belnodex.platform.manager.ConfigurationManager;
import com.belnodex.platform.model.dto.EntryGroupDto;
import com.belnodex.platform.model.dto.ui.StyleDto;
import com.belnodex.platform.net.RequestExecutor;
import com.belnodex.platform.net.ResponseCallback;
import com.belnodex.platform.net.http.NetUtils;
import com.belnodex.platform.net.request2.BaseRequest.RequestOptions;
import com.belnodex.platform.structure.StructureStore;
import com.belnodex.platform.ui.style.StateStyles;
import com.belnodex.platform.util.DeviceUtils;
import com.belnodex.platform.util.XmlModelParser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class UiStyleManager {
	/**
	 * Last-resort colour for keys that appear in neither the overrides nor the defaults.
	 */
	private final String		defaultColor	= "#000000";
	/**
	 * Starts empty and is replaced as a whole by the map that applyStyle takes from the style, so
	 * a new style drops every earlier override.
	 */
	private Map<String, String>	overrideValues	= new LinkedHashMap<String, String>();
	/**
	 * Keyed by entry id; applyStyle adds entries without clearing, so ids from an earlier style
	 * stay until a later style reuses them.
	 */
	private Map<String, EntryGroupDto>	groupEntries	= new LinkedHashMap<String, EntryGroupDto>();
	private Map<String, EntryGroupDto>	sectionEntries	= new LinkedHashMap<String, EntryGroupDto>();
	/**
	 * Filled once by the constructor through setDefaults and not written anywhere else here.
	 */
	private Map<String, String>	defaultValues	= new HashMap<String, String>();
	private static Object lock = new Object();
	private static UiStyleManager	instance;

	private UiStyleManager() {
		setDefaults();
	}

	public static UiStyleManager getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new UiStyleManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Does nothing unless the configuration enables the app UI. Online, the style URL comes from
	 * the translation key "appUiUrl"; offline, the stored copy is applied only if StructureStore
	 * reports stored structures, and otherwise nothing happens and nothing is broadcast.
	 */
	public void loadAppUi() {
		ConfigurationManager configurationManager = ((ConfigurationManager) BaseApplication.getInstance().getManagers().getManager("belnoDexPlatformConfigurationManager"));
		if (configurationManager.getConfiguration().isAppUiEnabled()) {
			AppLog.logDebug("TAG_FRONT_END", "DOWNLOADING APP UI FILE");
			if (NetUtils.isNetworkAvailable(BaseApplication.getInstance().getApplicationContext())) {
				String fullPath = DocumentStore.getInstance().getTranslation("appUiUrl");
				RequestExecutor.getInstance().downloadFile(fullPath,
						new ResponseCallback() {

							@Override
							public void onDownloadStatus(int status) {
								// A status result is only logged; no broadcast is sent on this
								// path.
								AppLog.logDebug("TAG_FRONT_END", "APP UI DOWNLOADED WITH ERROR " + status);
							}

							@Override
							public void onDownloadFailure(Throwable e) {
								AppLog.logDebug("TAG_FRONT_END", "APP UI DOWNLOADED WITH ERROR " + e.getMessage());
								AppLog.logException("TAG_FRONT_END", e);
							}

							@Override
							public void onDownloadSuccess(RequestOptions options) {
								try {
									parseAndStoreUi(options.getBody());
								} catch (Exception e) {
									AppLog.logException("TAG_FRONT_END", e);
								}
								// Sent even when parsing failed, so listeners re-read whatever
								// values are current, which are then the earlier ones.
								new PlatformBroadcaster(BaseApplication.getInstance().getApplicationContext()).sendAppUiAvailable();
							}
				});
			} else {
				if (StructureStore.hasStoredStructures(BaseApplication.getInstance().getApplicationContext())) {
					try {
						StyleDto styles = StructureStore.readObject(BaseApplication.getInstance()
								.getApplicationContext(), "appUiDto",
								StyleDto.class);
						if (styles != null) applyStyle(styles);
						// Sent even when the stored read returns null, but not when it throws.
						new PlatformBroadcaster(BaseApplication.getInstance().getApplicationContext()).sendAppUiAvailable();
					} catch (ServiceException e) {
						AppLog.logException("TAG_FRONT_END", e);
					}
				}
			}
		}
	}

	/**
	 * Resolution order is group entry, then override, then default, then black. Example: for
	 * "ui.menu.group.text.color" the default is "#6B6B6B"; an override "#111111" replaces it, and
	 * a group entry with "#222222" for that key wins over both. Only for colour keys: a value such
	 * as "normal" makes Color.parseColor throw IllegalArgumentException.
	 */
	public int getGroupColor(String group, String key) {
		String defaultValue = defaultColor;
		if (defaultValues.containsKey(key)) defaultValue = defaultValues.get(key);

		String colorValue = defaultValue;
		if (overrideValues.containsKey(key)) colorValue = overrideValues.get(key);

		String groupColorValue = colorValue;
		EntryGroupDto entry = groupEntries.get(group);
		if (entry != null && entry.getValues().containsKey(key)) groupColorValue = entry.getValues().get(key);

		return Color.parseColor(groupColorValue);
	}

	/**
	 * Same resolution order as getGroupColor, but the top level comes from the section entry with
	 * this id.
	 */
	public int getSectionColor(String section, String key) {
		String defaultValue = defaultColor;
		if (defaultValues.containsKey(key)) defaultValue = defaultValues.get(key);

		String colorValue = defaultValue;
		if (overrideValues.containsKey(key)) colorValue = overrideValues.get(key);

		String sectionColorValue = colorValue;
		EntryGroupDto entry = sectionEntries.get(section);
		if (entry != null && entry.getValues().containsKey(key)) sectionColorValue = entry.getValues().get(key);

		return Color.parseColor(sectionColorValue);
	}

	/**
	 * Picks the default and selected icon URLs as a pair and loads both into one DualImageLoader,
	 * which sets the drawable once the bitmaps arrive. The built-in defaults are never consulted
	 * here, and if no complete pair is found the ImageView is left unchanged.
	 */
	public void loadSectionIcons(String sectionId, String defaultKey, String selectedKey,
			ImageView target) {
		String defaultUrl = null, selectedUrl = null;

		// A pair is taken only when both keys exist in the same map; one key alone is ignored.
		if (overrideValues.containsKey(defaultKey) && overrideValues.containsKey(selectedKey)) {
			defaultUrl = overrideValues.get(defaultKey);
			selectedUrl = overrideValues.get(selectedKey);
		}

		// A complete pair in the section entry overrides the pair taken from the overrides.
		EntryGroupDto entry = sectionEntries.get(sectionId);
		if (entry != null && entry.getValues().containsKey(defaultKey) && entry.getValues().containsKey(selectedKey)) {
			defaultUrl = entry.getValues().get(defaultKey);
			selectedUrl = entry.getValues().get(selectedKey);
		}

		if (defaultUrl != null && selectedUrl != null) {
			DualImageLoader loader = new DualImageLoader(target, defaultUrl, selectedUrl);
			ImageLoader.getInstance().loadImage(defaultUrl, loader);
			ImageLoader.getInstance().loadImage(selectedUrl, loader);
		}
	}

	/**
	 * All values are strings: colours as #RRGGBB, row heights and entry limits as numbers in text,
	 * scroll direction as YES or NO, read back through getValue or the colour getters.
	 */
	private void setDefaults() {
		defaultValues.put("ui.menu.background.color", "#2B2B2B");

		defaultValues.put("ui.menu.group.background.color", "#000000");
		defaultValues.put("ui.menu.group.selected.background.color", "#FF0000");
		defaultValues.put("ui.menu.group.separator.color", "#808080");
		defaultValues.put("ui.menu.group.text.color", "#6B6B6B");
		defaultValues.put("ui.menu.group.text.selected.color", "#FFCC00");
		defaultValues.put("ui.menu.group.text.style", "normal");
		defaultValues.put("ui.menu.group.text.selected.style", "normal");
		defaultValues.put("ui.menu.group.text.alignment", "center");
		defaultValues.put("ui.menu.group.height.row", "30");

		defaultValues.put("ui.menu.section.background.color", "#000000");
		defaultValues.put("ui.menu.section.selected.background.color", "#FF0000");
		defaultValues.put("ui.menu.section.separator.color", "#2B2B2B");
		defaultValues.put("ui.menu.section.text.color", "#FFFFFF");
		defaultValues.put("ui.menu.section.text.selected.color", "#FFCC00");
		defaultValues.put("ui.menu.section.text.style", "normal");
		defaultValues.put("ui.menu.section.text.selected.style", "normal");
		defaultValues.put("ui.menu.section.text.alignment", "center");
		defaultValues.put("ui.menu.section.icon.url", "newspaper.png");
		defaultValues.put("ui.menu.section.selected.icon.url", "newspaper.png");
		defaultValues.put("ui.menu.section.height.row", "30");

		defaultValues.put("ui.loading.background.color", "#00FADD");
		defaultValues.put("ui.loading.activity.indicator.color", "#123456");

		defaultValues.put("ui.navigationbar.background.color", "#FF0000");
		defaultValues.put("ui.navigationbar.text.color", "#666666");
		defaultValues.put("ui.navigationbar.leftside.entry.limit", "2");
		defaultValues.put("ui.navigationbar.rightside.entry.limit", "2");

		defaultValues.put("smartphone.scrollDirection.horizontal", "YES");
		defaultValues.put("tablet.scrollDirection.horizontal", "NO");
	}

	/**
	 * Overrides are replaced outright while group and section entries are merged by id, a later
	 * entry with the same id replacing the earlier one.
	 */
	public void applyStyle(StyleDto style) {
		overrideValues = style.getValues();
		for (EntryGroupDto entry : style.getGroupEntries()) {
			groupEntries.put(entry.getId(), entry);
		}
		for (EntryGroupDto entry : style.getSectionEntries()) {
			sectionEntries.put(entry.getId(), entry);
		}
	}

	/**
	 * Override, then default, then black; like the other colour getters it throws for a value
	 * Color.parseColor cannot read.
	 */
	public int getColor(String key) {
		String defaultValue = defaultColor;
		if (defaultValues.containsKey(key)) defaultValue = defaultValues.get(key);

		String colorValue = defaultValue;
		if (overrideValues.containsKey(key)) colorValue = overrideValues.get(key);

		return Color.parseColor(colorValue);
	}

	/**
	 * Returns null when the key is in neither map, since no black fallback applies to plain
	 * values.
	 */
	public String getValue(String key) {
		String defaultValue = null;
		if (defaultValues.containsKey(key)) defaultValue = defaultValues.get(key);

		String value = defaultValue;
		if (overrideValues.containsKey(key)) value = overrideValues.get(key);

		return value;
	}

	/**
	 * isPhone is the negation of isTablet, so exactly one branch runs. Only "YES" in any case
	 * gives Horizontal; anything else, including null, gives Vertical, so with defaults phones
	 * scroll horizontally and tablets vertically.
	 */
	public SectionFragmentFactory.Orientation getScrollDirection(Context context) {
		String value = null;
		if (DeviceUtils.isPhone(context))
			value = getValue("smartphone.scrollDirection.horizontal");
		else if (DeviceUtils.isTablet(context))
			value = getValue("tablet.scrollDirection.horizontal");

		return ("YES".equalsIgnoreCase(value)) ? SectionFragmentFactory.Orientation.Horizontal
				: SectionFragmentFactory.Orientation.Vertical;
	}

	/**
	 * Same stored read as the offline branch of loadAppUi, but with no stored-structures check and
	 * no broadcast; the success message is logged even when nothing was stored.
	 */
	public void loadOfflineUi() {
		AppLog.logDebug("TAG_FRONT_END", "LOADING OFFLINE APP UI");
		try {
			StyleDto styles = StructureStore.readObject(
					BaseApplication.getInstance().getApplicationContext(),
					"appUiDto", StyleDto.class);
			if (styles != null) applyStyle(styles);
			AppLog.logDebug("TAG_FRONT_END", "OFFLINE APP UI LOADED SUCCESSFULLY");
		} catch (ServiceException e) {
			AppLog.logDebug("TAG_FRONT_END", "LOADING OFFLINE APP UI WITH ERROR " + e.getMessage());
			AppLog.logException("TAG_FRONT_END", e);
		}
	}

	/**
	 * Collects the default and selected bitmaps for one ImageView and builds a pressed-state
	 * selector from them; URLs are matched ignoring case. Failed or cancelled loads are only
	 * logged, leaving the view as it was.
	 */
	private class DualImageLoader implements ImageLoadingListener {
		private String firstUrl;
		private String secondUrl;
		private ImageView target;
		private Bitmap firstBitmap;
		private Bitmap secondBitmap;

		public DualImageLoader(ImageView target, String firstUrl, String secondUrl) {
			this.target = target;
			this.firstUrl = firstUrl;
			this.secondUrl = secondUrl;
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			AppLog.logDebug("TAG_FRONT_END", "onLoadingCancelled " + imageUri);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			AppLog.logDebug("TAG_FRONT_END", "onLoadingComplete " + imageUri);
			// When both URLs are equal, the first branch always matches, so only firstBitmap is
			// ever set.
			if (imageUri.equalsIgnoreCase(firstUrl)) firstBitmap = loadedImage;
			else if (imageUri.equalsIgnoreCase(secondUrl)) secondBitmap = loadedImage;
			updateImage();
		}

		/**
		 * Waits until both bitmaps are loaded and passes the default then the selected drawable to
		 * createPressedSelector. With one URL used for both states, the second branch fires on the
		 * single load and uses that bitmap for both.
		 */
		private void updateImage() {
			if (firstBitmap != null && secondBitmap != null) {
				Drawable firstDrawable = new BitmapDrawable(BaseApplication.getInstance().getApplicationContext().getResources(), firstBitmap);
				Drawable secondDrawable = new BitmapDrawable(BaseApplication.getInstance().getApplicationContext()
						.getResources(), secondBitmap);
				StateListDrawable selector = StateStyles.createPressedSelector(firstDrawable, secondDrawable);
				target.setImageDrawable(selector);
			} else if (firstUrl.equalsIgnoreCase(secondUrl)) {
				Bitmap onlyBitmap = (firstBitmap != null) ? firstBitmap : secondBitmap;
				Drawable singleIcon = new BitmapDrawable(BaseApplication.getInstance().getApplicationContext().getResources(), onlyBitmap);
				StateListDrawable singleStateListDrawable = StateStyles.createPressedSelector(
						singleIcon, singleIcon);
				target.setImageDrawable(singleStateListDrawable);
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			AppLog.logDebug("TAG_FRONT_END", "onLoadingFailed " + imageUri);
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			AppLog.logDebug("TAG_FRONT_END", "onLoadingStarted " + imageUri);
		}
	}

	/**
	 * Parses, applies, then saves, so the in-memory style changes even if saving fails; a parse
	 * failure applies and saves nothing. Errors are logged and rethrown to the download callback.
	 */
	private void parseAndStoreUi(byte[] body) throws Exception {
		AppLog.logDebug("TAG_FRONT_END", "PARSING APP UI FILE");
		try {
			StyleDto style = XmlModelParser.<StyleDto> parse(StyleDto.class, body);
			applyStyle(style);
			StructureStore.saveObject(BaseApplication.getInstance().getApplicationContext(),
					"appUiDto", style);
			AppLog.logDebug("TAG_FRONT_END", "APP UI PARSED WITH SUCCESS");
		} catch (Exception e) {
			AppLog.logDebug("TAG_FRONT_END", "APP UI FILE WITH ERROR " + e.getMessage());
			AppLog.logException("TAG_FRONT_END", e);
			throw e;
		}
	}
}
