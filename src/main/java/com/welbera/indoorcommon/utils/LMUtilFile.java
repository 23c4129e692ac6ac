package com.welbera.indoorcommon.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.welbera.indoorcommon.trace.LMLog;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

/**
 * File service
 */
public class LMUtilFile {
    /**
     * Both storage roots get this folder, so "a/b.txt" becomes "<base>/WELBERA/a/b.txt".
     */
    public static final String PROJECT_ROOT = "/WELBERA"; //ROOT
    public static final String SHAREDPREFERENCE_NAME = "pref_solution";

    public static String readSharedPreference(Context context, String key)
    {
        SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
        // An absent key returns "", so it cannot be told apart from a stored empty string.
        return pref.getString(key, "");
    }

    public static void writeSharedPreference(Context context, String key, String value)
    {
        SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        // commit() writes synchronously on the calling thread, and its result is not checked.
        editor.commit();
    }

    // region unp public methods

    /**
     * file name으로만 주어질 때, 해당 internal storage에서 읽음
     *
     * @param context context
     * @param strFilePath file path or fileName
     * @return 파일이 존재하지 않거나, 텍스트 파일을 읽는데 실패한 경우 empty String 반환, 경로가 null인 경우 null 반환
     */
    public static String readFileAtInternalStorage(Context context, String strFilePath)
    {
        LMLog.debug(">> LMUtilFile::readFileAtInternalStorage()");
        LMLog.debug("++ strFilePath=" + strFilePath);

        strFilePath = convertToPathAtInternalStorage(context, strFilePath);
        return readFile(strFilePath);
    }

    /**
     * file name으로만 주어질 때, 해당 internal storage에 씀
     *
     * @param context context
     * @param strFilePath file path or fileName
     * @return writing에 성공하면 true, 실패하면 false, 경로가 null인 경우 false 반환
     */
    public static boolean writeFileAtInternalStorage(
            Context context, String strFilePath, String strText)
    {
        LMLog.debug(">> LMUtilFile::writeFileAtInternalStorage()");
        LMLog.debug("++ strFilePath=" + strFilePath);

        strFilePath = convertToPathAtInternalStorage(context, strFilePath);
        return writeFile(strFilePath, strText, false);
    }

    /**
     * file name으로만 주어질 때, 해당 internal storage에 append함
     *
     * @param context context
     * @param strFilePath file path or fileName
     * @return writing에 성공하면 true, 실패하면 false, 경로가 null인 경우 false 반환
     */
    public static boolean appendFileAtInternalStorage(
            Context context, String strFilePath, String strText)
    {
        LMLog.debug(">> LMUtilFile::writeFileAtInternalStorage()");
        LMLog.debug("++ strFilePath=" + strFilePath);

        strFilePath = convertToPathAtInternalStorage(context, strFilePath);
        return writeFile(strFilePath, strText, true);
    }

    /**
     * file name으로만 주어질 때, 해당 external storage에 append함
     *
     * @param context context
     * @param strFilePath file path or fileName
     * @return writing에 성공하면 true, 실패하면 false, 경로가 null인 경우 false 반환
     */
    public static boolean appendFileAtExternalStorage(
            Context context, String strFilePath, String strText)
    {
        LMLog.debug(">> LMUtilFile::writeFileAtExternalStorage()");
        LMLog.debug("++ strFilePath=" + strFilePath);

        strFilePath = convertToPathAtExternalStorage(context, strFilePath);
        return writeFile(strFilePath, strText, true);
    }

    /**
     * 주어진 경로에 해당하는 저장소에 파일이 존재하는지 체크한다.
     *
     * @param context context
     * @param strFilePath file path or fileName
     * @return 존재하면 true, 존재하지 않으면 false
     */
    public static boolean isExistFileAtInternalStorage(Context context, String strFilePath)
    {
        LMLog.debug(">> LMUtilFile::isExistFileAtInternalStorage()");
        LMLog.debug("++ strFilePath=" + strFilePath);

        strFilePath = convertToPathAtInternalStorage(context, strFilePath);
        return isExistFile(strFilePath);
    }

    public static boolean makeDirAtInternalStorage(Context context, String strDirPath)
    {
        LMLog.debug(">> LMUtilFile::makeDirAtInternalStorage()");
        LMLog.debug("++ strDirPath=" + strDirPath);

        strDirPath = convertToPathAtInternalStorage(context, strDirPath);
        return makeDir(strDirPath);
    }

    public static String getInternalPath(Context context)
    {
        LMLog.debug(">> LMUtilFile::getInternalPath()");

        // This is the same prefix convertToPathAtInternalStorage builds, without the trailing
        // slash.
        return context.getFilesDir().getAbsolutePath() + PROJECT_ROOT;
    }

    /**
     * file name으로만 주어질 때, 해당 internal storage에서 삭제함
     *
     * @param context context
     * @param strFilePath file path or fileName
     * @return 파일 삭제 성공인 경우 true, 실패인 경우 false
     */
    public static boolean deleteFileAtInternalStorage(Context context, String strFilePath)
    {
        LMLog.debug(">> LMUtilFile::deleteFileAtInternalStorage()");
        LMLog.debug("++ strFilePath=" + strFilePath);

        strFilePath = convertToPathAtInternalStorage(context, strFilePath);
        return deleteFile(strFilePath);
    }

    /**
     * file name으로만 주어질 때, external storage에서 읽음
     *
     * @param context context
     * @param strFilePath file path or fileName
     * @return 파일이 존재하지 않거나, 텍스트 파일을 읽는데 실패한 경우 empty String 반환, 경로가 null인 경우 null 반환
     */
    public static String readFileAtExternalStorage(Context context, String strFilePath)
    {
        LMLog.debug(">> LMUtilFile::readFileAtExternalStorage()");
        LMLog.debug("++ strFilePath=" + strFilePath);

        strFilePath = convertToPathAtExternalStorage(context, strFilePath);
        return readFile(strFilePath);
    }

    /**
     * file name으로만 주어질 때, 해당 external storage에 씀
     *
     * @param context context
     * @param strFilePath file path or fileName
     * @return writing에 성공하면 true, 실패하면 false, 경로가 null인 경우 false 반환
     */
    public static boolean writeFileAtExternalStorage(
            Context context, String strFilePath, String strText)
    {
        LMLog.debug(">> LMUtilFile::writeFileAtExternalStorage()");
        LMLog.debug("++ strFilePath=" + strFilePath);

        strFilePath = convertToPathAtExternalStorage(context, strFilePath);
        return writeFile(strFilePath, strText, false);
    }

    /**
     * 주어진 경로에 해당하는 저장소에 파일이 존재하는지 체크한다.
     *
     * @param context context
     * @param strFilePath file path or fileName
     * @return 존재하면 true, 존재하지 않으면 false
     */
    public static boolean isExistFileAtExternalStorage(Context context, String strFilePath)
    {
        LMLog.debug(">> LMUtilFile::isExistFileAtExternalStorage()");
        LMLog.debug("++ strFilePath=" + strFilePath);

        strFilePath = convertToPathAtExternalStorage(context, strFilePath);
        return isExistFile(strFilePath);
    }

    private static boolean makeDirAtExternalStorage(Context context, String strDirPath)
    {
        LMLog.debug(">> LMUtilFile::makeDirAtExternalStorage()");
        LMLog.debug("++ strDirPath=" + strDirPath);

        strDirPath = convertToPathAtExternalStorage(context, strDirPath);
        return makeDir(strDirPath);
    }

    public static String getExternalPath()
    {
        LMLog.debug(">> LMUtilFile::getExternalPath()");

        // Needs no Context and matches the prefix used by convertToPathAtExternalStorage.
        return Environment.getExternalStorageDirectory() + PROJECT_ROOT;
    }

    /**
     * file name으로만 주어질 때, 해당 external storage에서 삭제함
     *
     * @param context context
     * @param strFilePath file path or fileName
     * @return 파일 삭제 성공인 경우 true, 실패인 경우 false
     */
    public static boolean deleteFileAtExternalStorage(Context context, String strFilePath)
    {
        LMLog.debug(">> LMUtilFile::deleteFileAtExternalStorage()");
        LMLog.debug("++ strFilePath=" + strFilePath);

        strFilePath = convertToPathAtExternalStorage(context, strFilePath);
        return deleteFile(strFilePath);
    }

    // endregion

    // region file read public methods

    public static String readFileAtResRaw(Context context, int nRawResourceID)
    {
        LMLog.debug(">> LMUtilFile::readFileAtResRaw()");

        // read the raw resource
        InputStream is = context.getResources().openRawResource(nRawResourceID);

        // Only the read is guarded. openRawResource above throws for an unknown id, and that
        // exception reaches the caller.
        try
        {
            // available()이 전체 크기를 반환한다고 가정하고 한 번에 읽음
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();

            // Decoded as UTF-8. Any exception inside the try returns null rather than "".
            return new String(buffer, "UTF-8");
        }
        catch (Exception e)
        {
            LMLog.error(e);
        }
        finally
        {
            close(is);
        }

        return null;
    }

    public static String readFileAtAsset(Context context, String strFilePath)
    {
        LMLog.debug(">> LMUtilFile::readFileAtAsset()");

        // read the asset file
        InputStream is = null;
        try
        {
            // The path is relative to the assets root. A missing asset throws IOException, caught
            // below, giving null.
            is = context.getAssets().open(strFilePath);

            // available()이 전체 크기를 반환한다고 가정하고 한 번에 읽음
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();

            return new String(buffer, "UTF-8");
        }
        catch (Exception e)
        {
            LMLog.error(e);
        }
        finally
        {
            close(is);
        }

        return null;
    }

    // endregion

    // region utilities

    /**
     * 주어진 파일로부터 데이터를 읽어들임
     *
     * @param strFilePath 읽어들일 파일의 경로
     * @return 읽어들인 String, 에러인 경우 empty String, null
     */
    public static String readFile(String strFilePath)
    {
        LMLog.debug(">> LMUtilFile::readFile()");

        // There are three outcomes: null for a null or empty path, "" for a missing file or a read
        // error, otherwise the text.
        if (strFilePath == null || strFilePath.isEmpty())
        {
            LMLog.debug("-- return( null )");
            return null;
        }

        // file이 존재하지 않으면 empty를 리턴한다.
        if (!isExistFile(strFilePath))
        {
            LMLog.debug("-- return(  )");
            return "";
        }

        File file = new File(strFilePath);
        BufferedReader bufferedReader = null;
        try
        {
            FileReader fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);

            StringBuffer stringBuffer = new StringBuffer("");
            String strLine;

            while ((strLine = bufferedReader.readLine()) != null)
            {
                // readLine() drops the terminator, so every line, the last one included, gets
                // "\r\n": "a\nb" reads back as "a\r\nb\r\n". An empty file gives "".
                stringBuffer.append(strLine + "\r\n");
            }

            bufferedReader.close();
            fileReader.close();

            LMLog.debug("-- return( %s )", stringBuffer.toString());
            return stringBuffer.toString();
        }
        catch (FileNotFoundException fnfe)
        {
            LMLog.error(fnfe);
        }
        catch (IOException ioe)
        {
            LMLog.error(ioe);
        }
        catch (Exception e)
        {
            LMLog.error(e);
        }
        finally
        {
            close(bufferedReader);
        }

        LMLog.debug("-- return( empty string, a failure in loading a file. )");
        return "";
    }

    /**
     * 입력된 String을 주어진 파일 경로로 저장함
     *
     * @param strFilePath 저장할 파일의 경로
     * @param bAppend 해당 파일에 append할 것인지 여부, false인 경우 overwrite함
     * @return 저장 성공시 true, 실패시 false
     */
    private static boolean writeFile(String strFilePath, String strText, boolean bAppend)
    {
        LMLog.debug(">> LMUtilFile::writeFile()");
        LMLog.debug("++ strFilePath=" + strFilePath);
        LMLog.debug("++ strText=" + strText);

        if (strFilePath == null || strFilePath.isEmpty())
        {
            LMLog.debug("-- return( false )");
            return false;
        }

        if (strText == null)
        {
            // Null text still opens the file. Overwrite mode then truncates it to empty, while
            // append mode leaves it unchanged but created.
            strText = "";
        }

        // "/"을 기준으로 파일 경로를 생성함
        String[] splittedPath = strFilePath.split("/");
        if (splittedPath != null && splittedPath.length > 0)
        {
            String strDir = "";
            for (int i = 0; i < splittedPath.length - 1; i++)
            {
                strDir += splittedPath[i];
                strDir += "/";
            }
            // The result is ignored because makeDir returns false for an existing directory. A
            // real failure surfaces when FileWriter cannot open the file.
            makeDir(strDir);
        }

        FileWriter fileWriter = null;
        try
        {
            // Append false truncates an existing file. FileWriter and FileReader both use the
            // platform default charset, so text written here reads back the same.
            fileWriter = new FileWriter(strFilePath, bAppend);
            fileWriter.write(strText);
            fileWriter.flush();
            fileWriter.close();
            LMLog.debug("-- return( true, success to write a file. )");
            return true;
        }
        catch (IOException ioe)
        {
            LMLog.error(ioe);
        }
        catch (Exception e)
        {
            LMLog.error(e);
        }
        finally
        {
            close(fileWriter);
        }

        LMLog.debug("-- return( false, failure in writing a file. )");
        return false;
    }

    /**
     * Closes a stream, reader or writer that an exception may have left open. Closing one that is
     * already closed does nothing; null is skipped.
     */
    private static void close(Closeable closeable)
    {
        if (closeable == null)
        {
            return;
        }

        try
        {
            closeable.close();
        }
        catch (IOException ioe)
        {
            LMLog.error(ioe);
        }
    }

    /**
     * 주어진 경로에 해당하는 파일이 존재하는지 체크한다.
     *
     * @param strFilePath 파일의 경로
     * @return 존재하면 true, 존재하지 않으면 false
     */
    private static boolean isExistFile(String strFilePath)
    {
        LMLog.debug(">> LMUtilFile::isExistFile()");
        LMLog.debug("++ strFilePath=" + strFilePath);

        if (strFilePath == null || strFilePath.isEmpty())
        {
            LMLog.debug("-- return( false, strFilePath is empty )");
            return false;
        }

        File file = new File(strFilePath);
        // Also true for a directory. readFile on a directory then fails and returns "".
        boolean bExist = file.exists();

        LMLog.debug("-- return( " + bExist + ")");
        return bExist;
    }

    /**
     * 주어진 경로의 디렉토리를 생성
     *
     * @param strDirPath 생성할 디렉토리의 경로
     * @return 디렉토리 생성에 성공하면 true, 실패하면 false
     */
    private static boolean makeDir(String strDirPath)
    {
        LMLog.debug(">> LMUtilFile::makeDir()");
        LMLog.debug("++ strDirPath=" + strDirPath);

        if (strDirPath == null || strDirPath.isEmpty())
        {
            LMLog.debug("-- return( false, strDirPath is empty )");
            return false;
        }

        boolean bSucceed = false;

        // "/"을 기준으로 파일 경로를 생성함
        String[] splittedPath = strDirPath.split("/");
        if (splittedPath != null && splittedPath.length > 0)
        {
            String strDir = "";
            File file = null;

            int nLastIndex = splittedPath.length - 1;
            for (int i = 0; i < splittedPath.length; i++)
            {
                strDir += splittedPath[i];
                strDir += "/";

                file = new File(strDir);
                if (file.exists())
                {
                    // An already existing last directory leaves bSucceed false, so false does not
                    // mean the directory is missing.
                    if (i == nLastIndex)
                    {
                        LMLog.debug("++ there is a directory, already.");
                    }

                    continue;
                }

                // mkdir() makes one level. On failure, the levels already made stay in place.
                if (file.mkdir() == false)
                {
                    LMLog.debug("-- break( a failure in making directory. )");
                    bSucceed = false;
                    break;
                }

                // 제일 마지막 디렉토리 path는 succeed를 제대로 체크해야한다.
                if (i == nLastIndex)
                {
                    bSucceed = true;
                }
            }
        }

        LMLog.debug("-- return( " + bSucceed + " )");
        return bSucceed;
    }

    /**
     * 주어진 파일을 삭제함
     *
     * @param strFilePath 삭제할 파일의 경로
     * @return 파일 삭제 성공인 경우 true, 실패인 경우 false
     */
    private static boolean deleteFile(String strFilePath)
    {
        LMLog.debug(">> LMUtilFile::deleteFile()");
        LMLog.debug("++ strFilePath=" + strFilePath);

        if (strFilePath == null || strFilePath.isEmpty())
        {
            LMLog.debug("-- return( false, strFilePath is empty )");
            return false;
        }

        // file이 존재하지 않으면 삭제하지 않고 false를 리턴함
        if (!isExistFile(strFilePath))
        {
            LMLog.debug("-- return( false, strFilePath is not existed )");
            return false;
        }

        File file = new File(strFilePath);
        boolean bDelete = file.delete();

        LMLog.debug("-- return( " + bDelete + ")");
        return bDelete;
    }

    /**
     * 파일 명을 전체 파일의 경로 명으로 변환한다.
     *
     * @param strFilePath 파일의 경로 또는 파일의 명
     * @return Path가 포함된 파일의 명
     */
    private static String convertToPathAtInternalStorage(Context context, String strFilePath)
    {
        LMLog.debug(">> LMUtilFile::convertToPathAtInternalStorage()");
        LMLog.debug("++ strFilePath=" + strFilePath);

        // context가 null이면 경로를 변환하지 않고 그대로 반환함
        if (context != null)
        {
            // String concatenation turns a null name into the segment "null", so the null checks
            // in readFile and writeFile never see it on this path.
            strFilePath = "" + context.getFilesDir() + PROJECT_ROOT + "/" + strFilePath;
        }
        else
        {
            LMLog.debug("++ context is null");
        }

        LMLog.debug("-- return( strFilePath = %s )", strFilePath);
        return strFilePath;
    }

    /**
     * 파일 명을 전체 파일의 경로 명으로 변환한다.
     *
     * @param strFilePath 파일의 경로 또는 파일의 명
     * @return Path가 포함된 파일의 명
     */
    private static String convertToPathAtExternalStorage(Context context, String strFilePath)
    {
        LMLog.debug(">> LMUtilFile::convertToPathAtExternalStorage()");
        LMLog.debug("++ strFilePath=" + strFilePath);

        // The context is not used. A null context still gets the external prefix, and a null name
        // becomes "null" here too.
        strFilePath =
                "" +
                        Environment.getExternalStorageDirectory() +
                        PROJECT_ROOT +
                        "/" + strFilePath;

        LMLog.debug("-- return( strFilePath = %s )", strFilePath);
        return strFilePath;
    }

    /**
     * strFileYyyymmdd.txt 와 같은 형태일 때,
     * .txt 를 빼고 strFileYyyymmdd만 get하는 함수이다.
     *
     * @param strFilePath get하고자 하는 파일의 full path
     * @return String without extension
     */
    public static String extractFileNameWithoutExt(String strFilePath)
    {
        String strFileNameWithoutExt = "";

        String strFileName = extractFileName(strFilePath);

        // No dot yields "", not the name: "/x/log_a.txt" gives "log_a", "README" gives "",
        // "a.tar.gz" gives "a.tar". A null path goes through "noname" and also gives "".
        int nIndex = strFileName.lastIndexOf(".");
        if (nIndex != (-1))
        {
            strFileNameWithoutExt = strFileName.substring(0, nIndex);
        }

        return strFileNameWithoutExt;
    }

    /**
     * 파일 명에서 Extension을 잘라서 Extension을 반환한다.
     *
     * @param strFileName the file name
     * @return Extension, empty string if strFileName has no extension.
     */
    public static String extractExt(String strFileName)
    {
        String strExt = "";

        // Only the text after the last dot is kept, with no directory stripping: "a.tar.gz" gives
        // "gz", "name." gives "", "dir.v2/file" gives "v2/file". A null name throws
        // NullPointerException.
        int nIndex = strFileName.lastIndexOf(".");
        if (nIndex != (-1))
        {
            strExt = strFileName.substring(nIndex + 1);
        }

        return strExt;
    }

    /**
     * 파일 경로에서 파일명만 get하는 함수이다.
     *
     * @param strFilePath file path
     * @return file name, "noname": the strFilePath is null.
     */
    public static String extractFileName(String strFilePath)
    {
        if (strFilePath == null)
        {
            return "noname";
        }

        strFilePath = LMUtilString.replaceStringAll(strFilePath, "\\", "/");

        // strFilePath에 "/"가 없다면 strFilePath에는 file name만 있는 것이다.
        int nIndex = strFilePath.lastIndexOf("/");
        if (nIndex == (-1))
        {
            // file name이 그냥 처리하는 file name
            return strFilePath;
        }

        return strFilePath.substring(nIndex + 1);
    }

    /**
     * 파일 경로에서 폴더명만 get하는 함수이다.
     *
     * @param strFilePath file path
     * @return path name, ".": the strFilePath is null or the path is right under the root.
     */
    public static String extractPathName(String strFilePath)
    {
        if (strFilePath == null)
        {
            return ".";
        }

        strFilePath = LMUtilString.replaceStringAll(strFilePath, "\\", "/");

        // strFilePath에 "/"가 없다면 strFilePath를 그대로 반환한다.
        int nIndex = strFilePath.lastIndexOf("/");
        if (nIndex == (-1))
        {
            // path name이 그냥 처리하는 path name
            return strFilePath;
        }
        else if (nIndex == 0)
        {
            return ".";
        }

        return strFilePath.substring(0, nIndex);
    }
    // endregion
}
