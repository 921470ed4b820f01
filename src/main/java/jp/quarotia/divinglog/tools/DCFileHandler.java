/*
 * Keeps the app's files in a root folder next to the selected external storage folder. It builds
 * the relative names for photos and signatures, creates and removes each log's folders, and
 * decodes images scaled down and turned upright by EXIF. It also writes bitmaps, packs and unpacks
 * backups, and moves the root to another storage. The constructor fixes the storage and root from
 * the saved setting, and most methods resolve names against that root. Database copies close the
 * database helper first and carry the journal files along with the main file. Image decoding opens
 * the source once to read its bounds, then again for a power-of-two sampled decode, then applies a
 * final matrix for scale and rotation.
 */
package jp.quarotia.divinglog.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import org.zeroturnaround.zip.FileSource;
import org.zeroturnaround.zip.NameMapper;
import org.zeroturnaround.zip.ZipEntrySource;
import org.zeroturnaround.zip.ZipException;
import org.zeroturnaround.zip.ZipUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import jp.quarotia.divinglog.entity.Setting;

/**
 * アプリのファイル（写真・サイン・Cカード・書き出し画像・バックアップ）を操作するクラス。
 * 保存先は設定のストレージ番号で選んだ getExternalFilesDirs(null)[番号] の親フォルダの下の
 * "AppData" フォルダ（ルート）。ファイル名はルートからの相対名で、"/img/c_card.jpg" のように
 * '/' で始まる。
 *
 * Layout under the root:
 *   img/c_card.jpg                 C-card photo
 *   img/g|m|l<millis>.png          exported graph, map and whole-log images (named by NewActivity)
 *   img/<id>/<id>_<i>_<millis>.jpg photos of log <id>
 *   sign/<id>/<id>_sign.png        instructor signature of log <id>
 *   tmp/<id>/<id>_sign.png         temporary signature until the log is saved
 *   backup/app.db                  old style database-only backup
 * The cache directory (getCasheDir) holds the files handed to other apps through the
 * FileProvider: the camera output, the shared image and both backup files.
 * Apart from these paths the handler keeps no state, so it may be used from worker threads.
 */
public class DCFileHandler {

	//===フォルダとファイル名===
	private static final String ROOT_DIR_NAME = "/AppData";
	private static final String IMAGE_DIR = "/img";
	private static final String SIGN_DIR = "/sign";
	private static final String TMP_DIR = "/tmp";
	private static final String BACKUP_DIR = "/backup";
	/**
	 * Relative names start with '/', and java.io.File joins such a child under its parent, so new
	 * File(mRootDir, name) and getDirPath() + name give the same path.
	 */
	private static final String CCARD_FILE_NAME = IMAGE_DIR + "/c_card.jpg";
	private static final String SIGN_FILE_SUFFIX = "_sign.png";

	//===バックアップ===
	private static final String BACKUP_MARKER = "jp.quarotia.divinglog.backup";	//iOS用バックアップの1行目
	/**
	 * These names are created in the cache folder, not under the root, so the files can be handed
	 * to other apps.
	 */
	private static final String ANDROID_BACKUP_FILE_NAME = "divinglog_backup.zip";
	private static final String IOS_BACKUP_FILE_NAME = "divinglog_backup.txt";	//書き出し用
	private static final String IOS_RESTORE_FILE_NAME = "divinglog_restore.txt";	//復元用（選ばれたファイルのコピー）
	private static final String RESTORE_ZIP_FILE_NAME = "divinglog_restore.zip";
	// The database file and the journal files SQLite may keep next to it.
	private static final String[] DB_FILE_SUFFIXES = {"", "-wal", "-shm", "-journal"};
	// Folders of the root that do not go into the zip backup.
	private static final String[] ZIP_EXCLUDED_DIRS = {TMP_DIR.substring(1), BACKUP_DIR.substring(1)};

	/**
	 * Passed to every compress call; the PNG format is lossless and ignores the quality value.
	 */
	private static final int JPEG_QUALITY = 90;

	/**
	 * The application context is kept when there is one, so a handler made from an Activity does
	 * not hold on to that Activity.
	 */
	private Context mContext;
	private File mStorageDir = null;	//getExternalFilesDirs(null)[ストレージ番号]
	/**
	 * Both are fixed by the constructor, so a handler made before the storage setting changed
	 * keeps using the old root.
	 */
	private File mRootDir = null;		//AppData

	/**
	 * 設定のストレージにルートフォルダを用意する。
	 * Throws when the selected storage is not available or the root folder cannot be made.
	 */
	public DCFileHandler(Context context) throws IOException {
		Context appContext = context.getApplicationContext();
		// Falls back to the given context when getApplicationContext returns null.
		mContext = (appContext != null) ? appContext : context;

		Setting setting = new Setting(context.getSharedPreferences("setting", Context.MODE_PRIVATE));
		// getStorageDir throws for an index outside the list or a storage that is not available,
		// so construction fails before any path is used.
		mStorageDir = getStorageDir(setting.getStorageSetting());
		mRootDir = getRootDir(mStorageDir);

		// The root is made here, so later writes by relative name only need to create their own
		// subfolders.
		if (!makeDir(mRootDir)) {
			throw new IOException("cannot create " + mRootDir.getPath());
		}
	}

	/***********************************************************************************************
	 * ファイル名
	 ***********************************************************************************************/
	/**
	 * 写真のファイル名。The time in the name keeps a new photo from overwriting an older file that
	 * is still listed at the same position. The name never contains ','.
	 */
	public static String getPhotoFileNameFromID(int dbIndex, int position) {
		// Example: dbIndex 12 and position 3 give "/img/12/12_3_<millis>.jpg".
		return IMAGE_DIR + "/" + dbIndex + "/" + dbIndex + "_" + position + "_" + System.currentTimeMillis() + ".jpg";
	}

	/**
	 * サインのファイル名
	 */
	public static String getSighFileNameFromID(int dbIndex) {
		// Example: dbIndex 12 gives "/sign/12/12_sign.png".
		return SIGN_DIR + "/" + dbIndex + "/" + dbIndex + SIGN_FILE_SUFFIX;
	}

	/**
	 * 保存前のサインの一時ファイル名
	 */
	public static String getTmpSighFileNameFromID(int dbIndex) {
		// The file name is the same as the signature name and only the first folder differs, so
		// moveFile(tmp name, sign name) moves the file into the log's signature folder.
		return TMP_DIR + "/" + dbIndex + "/" + dbIndex + SIGN_FILE_SUFFIX;
	}

	/***********************************************************************************************
	 * ストレージとフォルダ
	 ***********************************************************************************************/
	/**
	 * 選択中のストレージが使用可能か
	 */
	public boolean isMounted() {
		String state;
		// getExternalFilesDir(null) is the first entry of getExternalFilesDirs(null).
		if (mStorageDir.equals(mContext.getExternalFilesDir(null))) {
			// The primary storage (index 0) has the primary external storage state.
			state = Environment.getExternalStorageState();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			state = Environment.getExternalStorageState(mStorageDir);
		} else {
			// Before Lollipop, getStorageState(File) gives the state for a given path.
			state = Environment.getStorageState(mStorageDir);
		}
		// Only MEDIA_MOUNTED counts, so a read-only or removed storage gives false.
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * ルートフォルダが存在するか
	 */
	public boolean isDirectoryExist() {
		// Only checks; nothing is created.
		return mRootDir.isDirectory();
	}

	/**
	 * ルートフォルダのパス（末尾の'/'なし）
	 */
	public String getDirPath() {
		return mRootDir.getPath();
	}

	/**
	 * 他アプリに渡すファイル用のキャッシュフォルダ（FileProviderの対象）
	 */
	public File getCasheDir() {
		// The external cache is null when external storage is not available, so the internal cache
		// is used instead.
		File dir = mContext.getExternalCacheDir();
		if (dir == null) {
			dir = mContext.getCacheDir();
		}
		makeDir(dir);
		return dir;
	}

	/**
	 * Cカード画像のフルパス（= getDirPath() + "/img/c_card.jpg"）
	 */
	public String getCcardFilePath() {
		// No separator is added because the name already starts with '/'.
		return getDirPath() + CCARD_FILE_NAME;
	}

	/**
	 * ログ用のフォルダ（写真・サイン・一時ファイル）を作る。既にあればtrue。
	 */
	public boolean createDirectories(int dbIndex) {
		// A negative index belongs to no row (-1 is a failed insert, -999 a blank index).
		if (dbIndex < 0) {
			return false;
		}
		boolean ret = true;
		// All three folders are tried even after a failure, and the result is false if any of them
		// could not be made.
		for (File dir : getLogDirectories(dbIndex)) {
			if (!makeDir(dir)) {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * ログ用のフォルダを中身ごと消す。元々無いフォルダは消えたものとする。
	 */
	public boolean removeDeirectories(int dbIndex) {
		boolean ret = true;
		// deleteRecursive returns true for a folder that does not exist, so a log without photos
		// still counts as removed.
		for (File dir : getLogDirectories(dbIndex)) {
			if (!deleteRecursive(dir)) {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * ログの一時ファイル（保存前のサイン）を消す
	 */
	public boolean deleteTmpFiles(int dbIndex) {
		// listFiles gives null when the folder is missing or cannot be listed, and that counts as
		// nothing to delete. The folder itself is kept and only its contents are removed.
		File[] files = new File(mRootDir, TMP_DIR + "/" + dbIndex).listFiles();
		if (files == null) {
			return true;
		}
		boolean ret = true;
		for (File file : files) {
			if (!deleteRecursive(file)) {
				ret = false;
			}
		}
		return ret;
	}

	/***********************************************************************************************
	 * 画像とファイル
	 ***********************************************************************************************/
	/**
	 * Uri（ドキュメント選択で選ばれた画像）を width x height に収まるよう縮小して読み込む
	 */
	public Bitmap getResizeBitmapFromUri(Uri uri, int width, int height) throws IOException {
		return decodeResizedBitmap(uri, width, height);
	}

	/**
	 * ルートからの相対名の画像を width x height に収まるよう縮小して読み込む
	 */
	public Bitmap getResizeImageFromFileName(String fileName, int width, int height) throws IOException {
		File file = new File(mRootDir, fileName);
		// A missing file becomes FileNotFoundException before any decoding is tried.
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		return decodeResizedBitmap(file, width, height);
	}

	/**
	 * ルートからの相対名のファイルがあるか（""やフォルダはfalse）
	 */
	public boolean isImageFileExist(String fileName) {
		if (fileName == null) {
			return false;
		}
		return new File(mRootDir, fileName).isFile();
	}

	/**
	 * フルパスのファイルがあるか
	 */
	public boolean isImageFileExistFullPath(String path) {
		return new File(path).isFile();
	}

	/**
	 * ルートからの相対名で画像を書き込む。".png" はPNG、それ以外はJPEG。
	 */
	public boolean writeImageFile(String fileName, Bitmap bmp) throws IOException {
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		// Locale.ENGLISH keeps the case conversion independent of the device locale. For example,
		// "/sign/12/12_sign.png" is written as PNG and "/img/c_card.jpg" as JPEG.
		if (fileName.toLowerCase(Locale.ENGLISH).endsWith(".png")) {
			format = Bitmap.CompressFormat.PNG;
		}
		return writeBitmap(new File(mRootDir, fileName), bmp, format);
	}

	/**
	 * フルパスでPNGを書き込み、ギャラリーに出るようメディアスキャンする。
	 * A SecurityException is passed on to the caller, which then asks for the storage permission.
	 */
	public boolean writeImageFileToPNG(String fullPath, Bitmap bmp, Context ctx) throws IOException {
		File file = new File(fullPath);
		boolean ret = writeBitmap(file, bmp, Bitmap.CompressFormat.PNG);
		if (ret) {
			// The scan runs only after compress reported success. It is started with no callback,
			// so the method returns without waiting for it.
			MediaScannerConnection.scanFile(ctx, new String[]{file.getPath()}, new String[]{"image/png"}, null);
		}
		return ret;
	}

	/**
	 * ルートからの相対名でファイルを移動する。移動先は上書きする。
	 */
	public boolean moveFile(String fromName, String toName) {
		File src = new File(mRootDir, fromName);
		File dst = new File(mRootDir, toName);
		// A missing source gives false before the destination is touched.
		if (!src.isFile()) {
			return false;
		}
		// A log saved twice moves its signature onto itself; the file is already in place.
		if (src.getAbsolutePath().equals(dst.getAbsolutePath())) {
			return true;
		}
		// The parent is created so that a move into a new log folder works.
		if (!makeDir(dst.getParentFile())) {
			return false;
		}
		// An existing destination is deleted first, so the move replaces it whether or not
		// renameTo would overwrite.
		if (dst.exists() && !dst.delete()) {
			return false;
		}
		if (src.renameTo(dst)) {
			return true;
		}
		// renameTo can fail across file systems, so fall back to copy and delete.
		try {
			copyFile(src, dst);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// The copy has succeeded at this point, so true is returned whatever the delete gives.
		src.delete();
		return true;
	}

	/**
	 * ファイルをコピーする。コピー元が無い場合はFileNotFoundException。
	 */
	public boolean copyFile(File src, File dst) throws IOException {
		// Errors come back as exceptions, so a normal return is always true. copyStream closes the
		// output and the finally block closes the input.
		InputStream in = new FileInputStream(src);
		try {
			copyStream(in, dst);
		} finally {
			in.close();
		}
		return true;
	}

	/**
	 * Uriの内容をファイルにコピーする
	 */
	public boolean copyFile(Context ctx, Uri src, File dst) throws IOException {
		// openInputStream can return null for a provider that has nothing to give, and this is
		// reported like a missing file.
		InputStream in = ctx.getContentResolver().openInputStream(src);
		if (in == null) {
			throw new FileNotFoundException(src.toString());
		}
		try {
			copyStream(in, dst);
		} finally {
			in.close();
		}
		return true;
	}

	/***********************************************************************************************
	 * 旧型バックアップ（データベースのみ、ルートの backup/app.db）
	 ***********************************************************************************************/
	public boolean isBackupFileExist() {
		return getBackupDatabaseFile().isFile();
	}

	/**
	 * データベースを backup/app.db にコピーする
	 */
	public void backupDatabase(Context ctx) throws IOException {
		// getDatabasePath only resolves the path and does not open the database.
		File dbFile = ctx.getDatabasePath(DatabaseHelper.DB_NAME);
		// Closing lets SQLite write its journal back into the database file first.
		DatabaseHelper.getInstance(ctx).close();
		if (!dbFile.isFile()) {
			throw new FileNotFoundException(dbFile.getPath());
		}
		// The journal files listed in DB_FILE_SUFFIXES are copied with the main file.
		copyDatabaseFiles(dbFile, getBackupDatabaseFile());
	}

	/**
	 * backup/app.db でデータベースを置き換える
	 */
	public void restoreDatabase(Context ctx) throws IOException {
		File backupFile = getBackupDatabaseFile();
		// The backup's presence is checked before the helper is closed, so a missing backup leaves
		// the open database alone.
		if (!backupFile.isFile()) {
			throw new FileNotFoundException(backupFile.getPath());
		}
		// The helper is closed first so its connection does not write into the file that is being
		// replaced.
		DatabaseHelper.getInstance(ctx).close();
		copyDatabaseFiles(backupFile, ctx.getDatabasePath(DatabaseHelper.DB_NAME));
	}

	/***********************************************************************************************
	 * Android用バックアップ（zip）
	 ***********************************************************************************************/
	/**
	 * データベース（"app.db"）とルート以下の画像（tmp/ と backup/ を除く）をキャッシュフォルダの
	 * zip にまとめる。Entry names are relative to the root, e.g. "img/c_card.jpg".
	 */
	public File createAndroidBackupFile() throws IOException {
		File dbFile = mContext.getDatabasePath(DatabaseHelper.DB_NAME);
		DatabaseHelper.getInstance(mContext).close();
		if (!dbFile.isFile()) {
			throw new FileNotFoundException(dbFile.getPath());
		}

		// The database entries go in first, at the top level of the zip, named as the database
		// plus its suffix, which is what isDatabaseEntry matches on restore.
		ArrayList<ZipEntrySource> entries = new ArrayList<>();
		for (String suffix : DB_FILE_SUFFIXES) {
			File file = new File(dbFile.getPath() + suffix);
			if (file.isFile()) {
				entries.add(new FileSource(DatabaseHelper.DB_NAME + suffix, file));
			}
		}
		// An empty prefix marks the top level, the only level where tmp and backup are skipped.
		addTreeEntries(mRootDir, "", entries);

		File zip = new File(getCasheDir(), ANDROID_BACKUP_FILE_NAME);
		// A zip left by an earlier export is removed first. If that fails, the export stops
		// instead of returning the old file.
		if (zip.exists() && !zip.delete()) {
			throw new IOException("cannot replace " + zip.getPath());
		}
		try {
			ZipUtil.pack(entries.toArray(new ZipEntrySource[entries.size()]), zip);
		} catch (ZipException e) {
			// zt-zip's ZipException is wrapped, so callers only handle IOException.
			throw new IOException(e);
		}
		return zip;
	}

	/**
	 * zip のバックアップからデータベースと画像を復元する。
	 * Throws when the file is not a zip holding "app.db"; returns false when writing fails.
	 */
	public boolean restoreAndroidBackupFile(Uri uri) throws IOException {
		// The picked content is copied to a real file first because the zt-zip calls here take a
		// File.
		File zip = new File(getCasheDir(), RESTORE_ZIP_FILE_NAME);
		try {
			copyFile(mContext, uri, zip);
			// Not a zip makes zt-zip throw ZipException, which the caller treats the same way.
			if (!ZipUtil.containsEntry(zip, DatabaseHelper.DB_NAME)) {
				throw new IOException("no " + DatabaseHelper.DB_NAME + " in the backup");
			}

			try {
				//データベースを置き換える
				File dbFile = mContext.getDatabasePath(DatabaseHelper.DB_NAME);
				DatabaseHelper.getInstance(mContext).close();
				if (!makeDir(dbFile.getParentFile())) {
					return false;
				}
				// Each current database or journal file is deleted even when the zip has no entry
				// for it. This keeps an old journal from being paired with the restored main file.
				for (String suffix : DB_FILE_SUFFIXES) {
					File file = new File(dbFile.getPath() + suffix);
					if (file.exists() && !file.delete()) {
						return false;
					}
					String entryName = DatabaseHelper.DB_NAME + suffix;
					if (ZipUtil.containsEntry(zip, entryName)) {
						if (!ZipUtil.unpackEntry(zip, entryName, file)) {
							return false;
						}
					}
				}

				//画像をルートに展開する
				ZipUtil.unpack(zip, mRootDir, new NameMapper() {
					@Override
					public String map(String name) {
						return isDatabaseEntry(name) ? null : name;
					}
				});
			} catch (ZipException e) {
				e.printStackTrace();
				return false;
			}
			// Reached only after both the database and the images have been written.
			return true;

		} finally {
			// Runs on every exit, including exceptions and false returns, so the copied zip never
			// stays in the cache.
			zip.delete();
		}
	}

	/***********************************************************************************************
	 * iOS用バックアップ（UTF-8のテキスト）
	 ***********************************************************************************************/
	/**
	 * 1行目が "jp.quarotia.divinglog.backup" か
	 */
	public boolean isiOSdBackupFile(Uri uri) {
		try {
			InputStream in = mContext.getContentResolver().openInputStream(uri);
			if (in == null) {
				return false;
			}
			// UTF-8 is given explicitly, so the default charset does not affect the comparison.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			try {
				String line = reader.readLine();
				// trim lets a line ending in "\r" from a CRLF file, or padded with spaces, still
				// match.
				return (line != null) && line.trim().equals(BACKUP_MARKER);
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 復元時に選ばれたファイルをコピーしておくパス
	 */
	public String getIOSBackupFilePath() {
		// Only the path is built; the file is not created here.
		return new File(getCasheDir(), IOS_RESTORE_FILE_NAME).getPath();
	}

	/**
	 * 書き出し用のファイルを作り、2行のヘッダ（目印と件数）を書き込んでパスを返す。失敗はnull。
	 */
	public String createBackupFile(int logCount) {
		File file = new File(getCasheDir(), IOS_BACKUP_FILE_NAME);
		try {
			// Opening with append false truncates an earlier export.
			Writer writer = new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8");
			try {
				writer.write(BACKUP_MARKER + "\n");
				// Example: logCount 42 writes the marker line and then "42", each ended by "\n".
				// The writer is closed before the path is returned.
				writer.write(logCount + "\n");
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file.getPath();
	}

	/***********************************************************************************************
	 * 保存先の変更
	 ***********************************************************************************************/
	/**
	 * 移動元ストレージのルート以下を移動先ストレージのルートにコピーし、移動元を消す。
	 * Throws when either storage is unavailable or the new root cannot be made; returns false
	 * when copying fails, in which case the source is left as it was.
	 */
	public boolean moveDirectryFiles(int fromStorageIndex, int toStorageIndex) throws IOException {
		// Both indexes are checked before anything changes, and an unavailable storage throws.
		File fromRoot = getRootDir(getStorageDir(fromStorageIndex));
		File toRoot = getRootDir(getStorageDir(toStorageIndex));
		if (!makeDir(toRoot)) {
			throw new IOException("cannot create " + toRoot.getPath());
		}
		// When the old root does not exist there is nothing to move, and only the new root has
		// been created.
		if (!fromRoot.isDirectory()) {
			return true;
		}

		try {
			// The tree is merged into the target, and files with the same names are overwritten.
			copyTree(fromRoot, toRoot);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// The source is deleted only after the whole copy has succeeded.
		deleteRecursive(fromRoot);
		return true;
	}

	/***********************************************************************************************
	 * private
	 ***********************************************************************************************/
	private File getStorageDir(int storageIndex) throws IOException {
		File[] dirs = mContext.getExternalFilesDirs(null);
		// A storage that is not available right now has a null entry.
		if (dirs == null || storageIndex < 0 || storageIndex >= dirs.length || dirs[storageIndex] == null) {
			throw new IOException("storage " + storageIndex + " is not available");
		}
		return dirs[storageIndex];
	}

	private static File getRootDir(File storageDir) {
		// Example: ".../Android/data/<package>/files" gives ".../Android/data/<package>/AppData",
		// a sibling of the files folder.
		return new File(storageDir.getParent() + ROOT_DIR_NAME);
	}

	private File[] getLogDirectories(int dbIndex) {
		return new File[]{
				new File(mRootDir, IMAGE_DIR + "/" + dbIndex),
				new File(mRootDir, SIGN_DIR + "/" + dbIndex),
				new File(mRootDir, TMP_DIR + "/" + dbIndex)};
	}

	private File getBackupDatabaseFile() {
		// The backup file has the same name as the live database, which lets copyDatabaseFiles add
		// the same suffixes to both paths.
		return new File(mRootDir, BACKUP_DIR + "/" + DatabaseHelper.DB_NAME);
	}

	private static boolean isDatabaseEntry(String name) {
		for (String suffix : DB_FILE_SUFFIXES) {
			// Only exact names match, so "app.db-wal" is a database entry while "img/app.db" is
			// not.
			if (name.equals(DatabaseHelper.DB_NAME + suffix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * フォルダを作る（既にあればtrue）
	 */
	private static boolean makeDir(File dir) {
		// getParentFile returns null for a path with no parent, and that counts as a failure.
		if (dir == null) {
			return false;
		}
		// isDirectory is checked after mkdirs, since another thread may have made it meanwhile.
		return dir.mkdirs() || dir.isDirectory();
	}

	/**
	 * ファイルまたはフォルダを中身ごと消す。無ければtrue。
	 */
	private static boolean deleteRecursive(File file) {
		// listFiles gives null for a plain file, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		// A file that no longer exists counts as deleted. Failures in the children are not checked
		// one by one, but a folder that still has content fails to delete here.
		return file.delete() || !file.exists();
	}

	private static void copyStream(InputStream in, File dst) throws IOException {
		File parent = dst.getParentFile();
		// The parent is made so that writing into a new folder works.
		if (parent != null && !makeDir(parent)) {
			throw new IOException("cannot create " + parent.getPath());
		}
		// FileOutputStream truncates an existing file. Only the output is closed here, and the
		// caller closes the input.
		OutputStream out = new FileOutputStream(dst);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} finally {
			out.close();
		}
	}

	private static void copyTree(File srcDir, File dstDir) throws IOException {
		if (!makeDir(dstDir)) {
			throw new IOException("cannot create " + dstDir.getPath());
		}
		File[] children = srcDir.listFiles();
		if (children == null) {
			// A folder that cannot be listed throws instead of being skipped, so moveDirectryFiles
			// does not delete a source that was only partly copied.
			throw new IOException("cannot list " + srcDir.getPath());
		}
		for (File child : children) {
			// Each child keeps its name under the destination, and an existing file of that name
			// is overwritten.
			File dst = new File(dstDir, child.getName());
			if (child.isDirectory()) {
				copyTree(child, dst);
			} else {
				InputStream in = new FileInputStream(child);
				try {
					copyStream(in, dst);
				} finally {
					in.close();
				}
			}
		}
	}

	/**
	 * データベースファイルとジャーナルをコピーする。コピー元に無いジャーナルはコピー先からも消す。
	 */
	private static void copyDatabaseFiles(File from, File to) throws IOException {
		for (String suffix : DB_FILE_SUFFIXES) {
			File src = new File(from.getPath() + suffix);
			File dst = new File(to.getPath() + suffix);
			// Example: if "app.db-wal" exists only at the destination, it is deleted, so it cannot
			// be applied to the newly copied main file.
			if (src.isFile()) {
				InputStream in = new FileInputStream(src);
				try {
					copyStream(in, dst);
				} finally {
					in.close();
				}
			} else if (dst.exists() && !dst.delete()) {
				throw new IOException("cannot delete " + dst.getPath());
			}
		}
	}

	/**
	 * ルート以下のファイルをzipのエントリにする（tmp/ と backup/ は除く）
	 */
	private static void addTreeEntries(File dir, String prefix, ArrayList<ZipEntrySource> entries) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		// Sorting keeps the entry order the same from one export to the next.
		Arrays.sort(children);
		for (File child : children) {
			String name = prefix + child.getName();
			if (child.isDirectory()) {
				// Only the top-level tmp and backup folders are skipped; a deeper folder with the
				// same name is kept.
				if (prefix.length() == 0 && Arrays.asList(ZIP_EXCLUDED_DIRS).contains(name)) {
					continue;
				}
				// Example: root/img/12/a.jpg becomes the entry "img/12/a.jpg". An empty folder
				// gives no entries.
				addTreeEntries(child, name + "/", entries);
			} else {
				entries.add(new FileSource(name, child));
			}
		}
	}

	private static boolean writeBitmap(File file, Bitmap bmp, Bitmap.CompressFormat format) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !makeDir(parent)) {
			throw new IOException("cannot create " + parent.getPath());
		}
		OutputStream out = new FileOutputStream(file);
		boolean ret;
		try {
			// The quality value only applies to JPEG. The result of compress is passed back to the
			// caller.
			ret = bmp.compress(format, JPEG_QUALITY, out);
			out.flush();
		} finally {
			out.close();
		}
		return ret;
	}

	/**
	 * File または Uri の画像を、EXIFの向きを直して width x height に収まるよう縮小して読み込む。
	 * Images smaller than the box keep their size; width or height <= 0 means no limit.
	 */
	private Bitmap decodeResizedBitmap(Object source, int width, int height) throws IOException {
		//サイズだけ読む
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the size is read, so no pixel memory is used.
		options.inJustDecodeBounds = true;
		InputStream in = openStream(source);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		// BitmapFactory reports a negative size when the data cannot be decoded.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("not an image: " + source);
		}

		int degrees = getExifDegrees(source);
		boolean swap = (degrees == 90 || degrees == 270);
		// Width and height are swapped for a quarter turn so the fit is worked out on the upright
		// image. Example: a 4000x3000 image rotated 90 and a 1080x1080 box are fitted as
		// 3000x4000, which gives a scale of 0.27.
		float scale = getFitScale(swap ? options.outHeight : options.outWidth,
				swap ? options.outWidth : options.outHeight, width, height);

		//間引いて読む（縮小後のサイズを下回らない範囲で）
		int sampleSize = 1;
		// The sample doubles while the halved image is still at least the target size. With a
		// scale of 0.27, 1*2*0.27 = 0.54 gives 2, then 2*2*0.27 = 1.08 stops, so about 2000x1500
		// is decoded.
		while (sampleSize * 2 * scale <= 1.0f) {
			sampleSize *= 2;
		}
		// New options are made so that inJustDecodeBounds is cleared.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap;
		in = openStream(source);
		try {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		if (bitmap == null) {
			throw new IOException("cannot decode: " + source);
		}

		//残りの縮小と回転
		scale = getFitScale(swap ? bitmap.getHeight() : bitmap.getWidth(),
				swap ? bitmap.getWidth() : bitmap.getHeight(), width, height);
		// With nothing left to scale or rotate, the decoded bitmap is returned as it is.
		if (scale >= 1.0f && degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		if (scale < 1.0f) {
			// Continuing the example, 2000x1500 is fitted as 1500x2000, which gives a scale of
			// 0.54 and a final size of 810x1080 after the rotation. createBitmap moves the
			// transformed bounds back to the origin, so no translation is needed.
			matrix.postScale(scale, scale);
		}
		if (degrees != 0) {
			matrix.postRotate(degrees);
		}
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap can return the source itself when nothing changes it, so the source is
		// recycled only when it was replaced.
		if (result != bitmap) {
			bitmap.recycle();
		}
		return result;
	}

	private static float getFitScale(int srcWidth, int srcHeight, int width, int height) {
		if (width <= 0 || height <= 0) {
			return 1.0f;
		}
		// Example: 4000x3000 in 1080x1080 gives min(0.27, 0.36) = 0.27. The outer min with 1.0
		// stops smaller images from being enlarged.
		return Math.min(1.0f, Math.min((float) width / srcWidth, (float) height / srcHeight));
	}

	private InputStream openStream(Object source) throws IOException {
		if (source instanceof Uri) {
			InputStream in = mContext.getContentResolver().openInputStream((Uri) source);
			if (in == null) {
				throw new FileNotFoundException(source.toString());
			}
			return in;
		}
		// Any source that is not a Uri is cast to File; the callers in this class pass only these
		// two types.
		return new FileInputStream((File) source);
	}

	/**
	 * EXIFの向き（0/90/180/270）。読めない場合は0。
	 */
	private int getExifDegrees(Object source) {
		try {
			ExifInterface exif;
			if (source instanceof File) {
				// A File is read by path, which works on every API level.
				exif = new ExifInterface(((File) source).getPath());
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				InputStream in = openStream(source);
				try {
					exif = new ExifInterface(in);
				} finally {
					in.close();
				}
			} else {
				return 0;
			}
			// Flipped and transposed orientations fall to the default and are not rotated.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (Exception e) {
			// Any failure gives 0, so the image is still decoded, just without rotation.
			return 0;
		}
	}
}
