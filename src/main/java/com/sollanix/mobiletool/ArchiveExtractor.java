package com.sollanix.mobiletool;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts rar and zip archives into a target directory. Entries whose path resolves outside that
 * directory are skipped.
 */
public class ArchiveExtractor
{
    /**
     * Joins a directory path and a file name into a file.
     */
    public static File joinPath(String path1, String path2)
    {
    	return new File(path1 + "/" + path2);
    }

    /**
     * Whether a file resolves to a location within the given directory.
     */
    private static boolean isWithin(File dir, File file) throws IOException
    {
        // Canonical paths resolve ".." and links. The trailing separator stops "/a/bc" from
        // counting as inside "/a/b".
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.equals(dirPath) || filePath.startsWith(prefix);
    }

    /**
     * Rar file extraction
     */
	public static void extractRar(String rarFilePath, String targetPath)
	{
        Archive rarFile;
		// Only names ending in ".rar" are processed, compared case-insensitively; any other name
		// returns silently.
		String extension = rarFilePath.toLowerCase(Locale.getDefault());
		if (!extension.endsWith(".rar"))
			return;
		File dir = new File(targetPath);
		if(!dir.exists())
			dir.mkdirs();
		try
		{
			rarFile = new Archive(new File(rarFilePath));
			rarFile.getMainHeader().print();
			FileHeader fileHeader = rarFile.nextFileHeader();
			while(fileHeader != null)
			{
				if(fileHeader.isDirectory())
				{
					// Backslashes become forward slashes, so entry paths nest as directories.
					File subDir = new File(targetPath + File.separator + fileHeader.getFileName().replace("\\", "/"));
					if(isWithin(dir, subDir))
						subDir.mkdirs();
				}
				else
				{
					File file = new File(targetPath + File.separator + fileHeader.getFileName().replace("\\", "/").trim());
					if(isWithin(dir, file))
					try
					{
						if (!file.exists())
						{
							if (!file.getParentFile().exists())
								file.getParentFile().mkdirs();
							file.createNewFile();
						}
						// An existing file is overwritten. A failure on one entry is logged and
						// extraction continues with the next.
						FileOutputStream stream = new FileOutputStream(file);
						rarFile.extractFile(fileHeader, stream);
						stream.close();
					}
					catch(Exception e)
					{ e.printStackTrace(); }
				}
				fileHeader = rarFile.nextFileHeader();
			}
			rarFile.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

    /**
     * Zip file extraction. Deletes the archive if extraction fails.
     */
    public static void unzip(String filePath, String targetPath) throws Exception
    {
        // Any exception stops the remaining entries, deletes the archive and reaches the caller.
        try {
            ZipFile zipfile = new ZipFile(filePath);
            Enumeration<? extends ZipEntry> entries = zipfile.entries();
            byte[] buf = new byte[1024];

            while (entries.hasMoreElements())
            {
                ZipEntry ze = entries.nextElement();
                if (!isWithin(new File(targetPath), joinPath(targetPath, ze.getName())))
                    continue;
                if (ze.isDirectory()) {
                    File f = joinPath(targetPath, ze.getName());
                    f.mkdirs();
                }
                else
                {
                    // As in extractRar: a zip need not list the folders of its files.
                    joinPath(targetPath, ze.getName()).getParentFile().mkdirs();
                    BufferedOutputStream bos = new BufferedOutputStream(
                            new FileOutputStream(joinPath(targetPath,
                                    ze.getName())));
                    BufferedInputStream bis = new BufferedInputStream(
                            zipfile.getInputStream(ze));
                    int readBytes;
                    // Copies the entry in chunks of up to 1024 bytes.
                    while ((readBytes = bis.read(buf, 0, 1024)) != -1) {
                        bos.write(buf, 0, readBytes);
                    }
                    bis.close();
                    bos.close();
                }
            }
            zipfile.close();
        }
        catch(Exception e){
            File erroredFile = new File(filePath);
            if(erroredFile.exists())
            {
                erroredFile.delete();
            }
            throw e;
        }
    }
}
