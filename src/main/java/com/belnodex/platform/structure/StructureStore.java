/*
 * Persists structure and config objects as files in internal storage through FileUtils. It also
 * records, under keys in one private preferences file, which files hold the current structure, a
 * pending update structure and the pdeip data. Readers first look up a filename in the
 * preferences, then read and cast the object through readObject. A null filename or a missing
 * object gives null or false rather than an error. Writers must save the object with saveObject
 * and, separately, record its name with a setter; a structure is found only after both steps.
 */
package com.belnodex.platform.structure;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnodex.platform.exception.ApiException;
import com.belnodex.platform.exception.ServiceException;
import com.belnodex.platform.file2.FileUtils;
import com.belnodex.platform.model.dto.config.ConfigDto;
import com.belnodex.platform.model.dto.structure.StructureDto;

/**
 * Stores and loads the structure and configuration data in the internal memory,
 * and keeps the names of the files holding it in the shared preferences.
 * 
 */
public final class StructureStore {

	/**
	 * Returns true only if a structure filename is recorded and both that file and the config file
	 * read back as non-null objects; a ServiceException from either read gives false.
	 */
	public static boolean hasStoredStructures(Context context) {

		boolean hasStoredStructures = false;

		String structureFilename = getStructureFilename(context);

		if (structureFilename != null) {

			try {
				// The config is read from a file literally named configFilename, not from a name
				// looked up in the preferences.
				ConfigDto config = readObject(context, "configFilename", ConfigDto.class);
				StructureDto applicationDefinition = readObject(context, structureFilename, StructureDto.class);

				hasStoredStructures = (config != null) && (applicationDefinition != null);
			} catch (ServiceException e) {
				// unreadable files count as no stored structures
			}
		}

		return hasStoredStructures;
	}

	/**
	 * Unlike hasStoredStructures, a read failure here propagates as a ServiceException instead of
	 * becoming false.
	 */
	public static boolean hasStructureForUpdate(Context ctx) throws ServiceException {

		SharedPreferences prefs = ctx.getSharedPreferences("belnoDexSharedPrefsName", Context.MODE_PRIVATE);
		String updatePackageFilename = prefs.getString("structureForUpdateFilename", null);

		return (updatePackageFilename != null) ? readObject(ctx, updatePackageFilename, StructureDto.class) != null : false;
	}

	public static StructureDto loadStructureFile(Context context, String filename) throws ServiceException {

		return readObject(context, filename, StructureDto.class);
	}

	/**
	 * 
	 * Loads the structure from the file whose name is stored in the shared preferences.
	 * 
	 * @param context
	 * @return the structure or null
	 * @throws ServiceException 
	 */
	public static StructureDto loadStructure(Context context) throws ServiceException {

		StructureDto result = null;
		
		String filename = getStructureFilename(context);

		// A stored object of another type makes this cast throw ClassCastException rather than
		// ServiceException.
		StructureDto applicationDefinition = (StructureDto) FileUtils.readFromInternal(context, filename);

		if (applicationDefinition != null) {
			result = applicationDefinition;
		}

		return result;
	}

	/**
	 * Returns null when the file yields no object; otherwise Class.cast checks the type and throws
	 * ClassCastException on a mismatch, for example when a ConfigDto file is read as StructureDto.
	 */
	public static <T> T readObject(Context ctx, String filename, Class<T> cls) throws ServiceException {

		T result = null;
		Object obj = FileUtils.readFromInternal(ctx, filename);
		if (obj != null) {
			result = cls.cast(obj);
		}
		return result;
	}

	/**
	 * Only writes the file; setStructureFilename or setPdeipFilename must also record the name
	 * before the lookup methods can find it.
	 */
	public static void saveObject(Context ctx, String filename, Object obj) throws ApiException {

		FileUtils.saveToInternal(ctx, filename, obj);
	}

	/**
	 * Every method reads the same private preferences file, so all of them share these keys.
	 */
	public static String getStructureFilename(Context ctx) {

		SharedPreferences prefs = ctx.getSharedPreferences("belnoDexSharedPrefsName", Context.MODE_PRIVATE);

		return prefs.getString("structureFilename", null);
	}

	public static String getStructureForUpdateFilename(Context ctx) {

		SharedPreferences prefs = ctx.getSharedPreferences("belnoDexSharedPrefsName", Context.MODE_PRIVATE);

		return prefs.getString("structureForUpdateFilename", null);
	}

	/**
	 * Removes only the update filename key; the file it named stays in internal storage.
	 */
	public static void clearStructureForUpdate(Context ctx) {

		SharedPreferences prefs = ctx.getSharedPreferences("belnoDexSharedPrefsName", Context.MODE_PRIVATE);
		// commit writes synchronously, so the removal is on disk before this method returns.
		prefs.edit().remove("structureForUpdateFilename").commit();
	}

	public static void setStructureFilename(Context ctx, String filename) {

		SharedPreferences prefs = ctx.getSharedPreferences("belnoDexSharedPrefsName", Context.MODE_PRIVATE);
		prefs.edit().putString("structureFilename", filename).commit();
	}

	public static void setPdeipFilename(Context ctx, String filename) {

		SharedPreferences prefs = ctx.getSharedPreferences("belnoDexSharedPrefsName", Context.MODE_PRIVATE);
		prefs.edit().putString("pdeipFilename", filename).commit();
	}

	public static String getPdeipFilename(Context ctx) {

		SharedPreferences prefs = ctx.getSharedPreferences("belnoDexSharedPrefsName", Context.MODE_PRIVATE);
		return prefs.getString("pdeipFilename", null);
	}
}
