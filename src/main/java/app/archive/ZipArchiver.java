/*
 * Packs files and directory trees into a zip archive and unpacks one back to disk, using a
 * third-party zip entry stream. compress opens the destination file, and writeEntries walks the
 * inputs recursively, naming each entry by its path below the given roots with '/' separators.
 * extract reads entries in order and writes each under the target directory, skipping any whose
 * resolved path falls outside it.
 */
package app.archive;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import thirdparty.compress.archive.format.zip.stream.ZipEntryInputStream;
import thirdparty.compress.archive.format.zip.stream.ZipEntryOutputStream;
import thirdparty.compress.archive.format.zip.stream.ZipStreamEntry;

/**
 * @func 压缩和解压缩工具类
 */
public final class ZipArchiver extends Archiver {

    /**
     * 递归写入压缩的目录内容
     */
    private void writeEntries(File[] fileOrFolders, ZipEntryOutputStream zos, String path) throws IOException {
        File newFileOrFolder;
        // One 1 KB buffer is reused for every file copied at this directory level; each recursive
        // call gets its own.
        byte[] buffer = new byte[1024];
        FileInputStream ins = null;
        BufferedInputStream bis = null;
        ZipStreamEntry zipEntry = null;

        for (File value : fileOrFolders) {
            newFileOrFolder = value;
            if (newFileOrFolder.isFile()) {
                ins = new FileInputStream(newFileOrFolder);
                bis = new BufferedInputStream(ins);

                // The entry name is the parent prefix plus the file name, e.g. prefix "docs/" and
                // file "a.txt" give "docs/a.txt"; top-level inputs start with an empty prefix.
                zipEntry = new ZipStreamEntry(path + newFileOrFolder.getName());
                zipEntry.setFileSize(newFileOrFolder.length());
                zos.putEntry(zipEntry);
                int bytesRead;
                while ((bytesRead = bis.read(buffer)) > 0) {
                    zos.write(buffer, 0, bytesRead);
                }

                bis.close();
                zos.closeEntry();
            } else {
                // listFiles returns null for an unreadable directory or a missing path, so such
                // entries are skipped.
                File[] tempFileOrFolders = newFileOrFolder.listFiles();
                if (tempFileOrFolders == null) {
                    continue;
                }
                String folderPath = path + newFileOrFolder.getName() + "/";
                // An empty directory gets its own entry ending in '/' so it still exists after
                // extraction; non-empty directories get no entry of their own and are implied by
                // their children's paths.
                if (tempFileOrFolders.length <= 0) {
                    zos.putEntry(new ZipStreamEntry(folderPath));
                    zos.closeEntry();
                } else {
                    writeEntries(tempFileOrFolders, zos, folderPath);
                }
            }
        }
    }

    @Override
    public final void compress(File[] fileOrFolders, String destZipPath) throws IOException {
        ZipEntryOutputStream zos = null;
        FileOutputStream os = new FileOutputStream(destZipPath);
        BufferedOutputStream bos = new BufferedOutputStream(os);
        zos = new ZipEntryOutputStream(bos);

        writeEntries(fileOrFolders, zos, "");
        zos.flush();
        zos.close();
    }

    @Override
    public void extract(File source, String dir, String pwd) throws IOException {

        byte[] buffer = new byte[1024];

        FileInputStream is = new FileInputStream(source);
        BufferedInputStream bis = new BufferedInputStream(is);

        ZipEntryInputStream zipIns = new ZipEntryInputStream(bis);

        // Every accepted entry must resolve under this prefix; the trailing separator stops a
        // sibling such as "out2" from matching target "out".
        String targetDir = new File(dir).getCanonicalPath() + File.separator;
        ZipStreamEntry zipEntry;
        for (;(zipEntry = zipIns.nextEntry()) != null; ) {
            String name = zipEntry.getName();
            // Entry names come from the archive and may hold ".." segments, which getCanonicalPath
            // resolves before the check below.
            File file = new File(dir + "/" + name);
            // 跳过指向解压目录之外的条目
            if (!file.getCanonicalPath().startsWith(targetDir)) {
                continue;
            }
            // 目录
            if (zipEntry.isDirectory()) {
                file.mkdirs();
            } else {
                File parentFile = file.getParentFile();
                // Parent directories are created here because an archive may list a file without,
                // or before, its directory entry.
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(file);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                int len = 0;
                while ((len = zipIns.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                bos.flush();
                bos.close();
            }
        }
        zipIns.close();

    }
}
