// Stand-in for a RAR reader library (lib.rar.archive, not served by any registry): a RAR archive
// read entry by entry, handed on to junrar's com.github.junrar.Archive.
package lib.rar.archive;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;

import java.io.File;
import java.io.IOException;

/**
 * RAR 压缩包（getMainHeader、nextFileHeader、extractFile、close 都由 junrar 完成）
 */
public class RarArchive extends Archive {
    public RarArchive(File file) throws RarException, IOException {
        super(file);
    }
}
