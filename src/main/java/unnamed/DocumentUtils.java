package unnamed;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.common.poi.DocInformation;
import net.telrario.office.fc.EncryptedDocumentException;
import org.apache.poi.hpsf.PropertySet;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.hssf.record.EOFRecord;
import org.apache.poi.hssf.record.FilePassRecord;
import org.apache.poi.hslf.usermodel.HSLFSlideShowImpl;
import org.apache.poi.hslf.exceptions.EncryptedPowerPointFileException;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.poifs.common.POIFSConstants;

import org.apache.poi.ooxml.POIXMLProperties;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public abstract class DocumentUtils {
   public static final LinkedHashMap openCounts = new LinkedHashMap<>();
   public static final LinkedHashMap pendingDeletes = new LinkedHashMap<>();
   public static final Object lock;

   public static final DocInformation readDocInformation(String path) {
      if (isEncrypted(path, path)) {
         return null;
      } else {
         if (FileExtensions.hasExtensionIn(path, FileExtensions.ooxmlOfficeFormats)) {
            File file = new File(path);
            if (!file.exists() || !file.isFile() || !file.canRead()) {
               return null;
            }

            try {
               OPCPackage pkg = OPCPackage.open(file, PackageAccess.READ);
               DocInformation information;
               try {
                  POIXMLProperties props = new POIXMLProperties(pkg);
                  POIXMLProperties.CoreProperties coreProps = props.getCoreProperties();
                  POIXMLProperties.ExtendedProperties extProps = props.getExtendedProperties();
                  information = fromOoxmlProperties(coreProps, extProps, path);
               } catch (Throwable e) {
                  CloseHelper.closeWithSuppressed(pkg, e);
                  throw e;
               }

               pkg.close();
               return information;
            } catch (Exception e) {
               ErrorLogger.log(e);
            } catch (OutOfMemoryError e) {
               ErrorLogger.log(e);
            }

            return null;
         } else if (FileExtensions.hasExtensionIn(path, FileExtensions.legacyOfficeFormats)) {
            File file = new File(path);

            try {
               POIFSFileSystem poi = new POIFSFileSystem(file, true);
               DocInformation information = null;
               try {
                  DirectoryNode directoryNode = poi.getRoot();
                  if (directoryNode.hasEntry("\u0005SummaryInformation")) {
                     DocumentInputStream summaryStream = directoryNode.createDocumentInputStream("\u0005SummaryInformation");
                     try {
                        SummaryInformation summary = new SummaryInformation(new PropertySet(summaryStream));
                        information = DocInformation.build(summary, path);
                     } catch (Throwable e) {
                        CloseHelper.closeWithSuppressed(summaryStream, e);
                        throw e;
                     }

                     summaryStream.close();
                  }
               } catch (Throwable e) {
                  CloseHelper.closeWithSuppressed(poi, e);
                  throw e;
               }

               poi.close();
               return information;
            } catch (Exception e) {
               ErrorLogger.log(e);
            } catch (OutOfMemoryError e) {
               ErrorLogger.log(e);
            }

            return null;
         } else {
            return null;
         }
      }
   }

   public static final boolean isEncrypted(String path, String extensionSource) {
      if (path == null) {
         return false;
      } else if (!FileExtensions.hasExtensionIn(extensionSource, FileExtensions.legacyOfficeFormats)) {
         File file = new File(path);
         if (file.isFile()) {
            try {
               FileInputStream fileInput = new FileInputStream(file);
               boolean notOle2;
               try {
                  byte[] header = {0x50, 0x4b, 0x03, 0x04};
                  byte[] data = new byte[header.length];
                  int bytesRead = fileInput.read(data);
                  // a short file or a plain OOXML zip is no encrypted OLE2 container
                  notOle2 = bytesRead != header.length || Arrays.equals(data, header);
               } catch (Throwable e) {
                  CloseHelper.closeWithSuppressed(fileInput, e);
                  throw e;
               }

               fileInput.close();
               if (notOle2) {
                  return false;
               }

               POIFSFileSystem ole = new POIFSFileSystem(file, true);
               boolean hasEncryptionInfo;
               try {
                  hasEncryptionInfo = ole.getRoot().hasEntry("EncryptionInfo");
               } catch (Throwable e) {
                  CloseHelper.closeWithSuppressed(ole, e);
                  throw e;
               }

               ole.close();
               return hasEncryptionInfo;
            } catch (Exception e) {
               return false;
            } catch (OutOfMemoryError e) {
               System.gc();
            }
         }

         return false;
      } else if (FileExtensions.hasExtensionIn(extensionSource, FileExtensions.spreadsheetFormats)) {
         String workbookName = "Workbook";
         File file = new File(path);
         if (!file.exists()) {
            return false;
         }

         POIFSFileSystem ole;
         try {
            ole = new POIFSFileSystem(file, true);
         } catch (Exception e) {
            return false;
         }

         try {
            boolean encrypted;
            try {
               if (ole.getRoot().hasEntry("EncryptionInfo")) {
                  encrypted = true;
               } else {
                  if (!ole.getRoot().hasEntry("Workbook")) {
                     workbookName = "Book";
                  }

                  if (!ole.getRoot().hasEntry(workbookName)) {
                     encrypted = false;
                  } else {
                     DocumentInputStream xlsStream = ole.createDocumentInputStream(workbookName);
                     boolean hasEncInfo = false;
                     try {
                        byte[] data = new byte[1024];
                        int bytesRead = xlsStream.read(data, 0, 1024);
                        if (bytesRead >= 4) {
                           // walks the leading records until a FILEPASS or EOF record
                           int size;
                           for (int offset = 0; offset + 4 < bytesRead; offset += size + 4) {
                              int id = data[offset] & 0xff | (data[offset + 1] & 0xff) << 8;
                              size = data[offset + 2] & 0xff | (data[offset + 3] & 0xff) << 8;
                              if (id == FilePassRecord.sid) {
                                 hasEncInfo = true;
                                 break;
                              }

                              if (id == EOFRecord.sid) {
                                 break;
                              }
                           }
                        }
                     } catch (Exception e) {
                        // an unreadable workbook stream counts as not encrypted
                     } catch (Throwable e) {
                        CloseHelper.closeWithSuppressed(xlsStream, e);
                        throw e;
                     }

                     xlsStream.close();
                     encrypted = hasEncInfo;
                  }
               }
            } catch (Throwable e) {
               CloseHelper.closeWithSuppressed(ole, e);
               throw e;
            }

            ole.close();
            return encrypted;
         } catch (Exception e) {
            return false;
         }
      } else if (FileExtensions.hasExtensionIn(extensionSource, FileExtensions.presentationFormats)) {
         File file = new File(path);
         if (!file.exists()) {
            return false;
         } else {
            boolean encrypted = false;

            try {
               new HSLFSlideShowImpl(path).close();
            } catch (EncryptedPowerPointFileException e) {
               encrypted = true;
            } catch (Exception e) {
               encrypted = false;
            } catch (OutOfMemoryError e) {
               System.gc();
            }

            return encrypted;
         }
      } else {
         if (new File(path).exists()) {
            try {
               BufferedInputStream stream = new BufferedInputStream(Files.newInputStream(Paths.get(path)));
               try {
                  new HWPFDocument(stream);
               } catch (Throwable e) {
                  CloseHelper.closeWithSuppressed(stream, e);
                  throw e;
               }

               stream.close();
               return false;
            } catch (EncryptedDocumentException e) {
               return true;
            } catch (Exception e) {
               return false;
            } catch (OutOfMemoryError e) {
               System.gc();
            }
         }

         return false;
      }
   }

   public static final void deleteDecryptedFile(Context context, String path) {
      if (path != null) {
         try {
            File canonicalFile = new File(path).getCanonicalFile();
            if (!Equality.areEqual(canonicalFile.getParentFile(), context.getCacheDir().getCanonicalFile())) {
               return;
            }

            String name = canonicalFile.getName();
            if (name.startsWith("decrypted-")) {
               boolean deferred = false;
               synchronized (lock) {
                  Integer cnt = (Integer) DocumentUtils.openCounts.get(canonicalFile.getPath());
                  if ((cnt != null ? cnt : 0) > 0) {
                     DocumentUtils.pendingDeletes.put(canonicalFile.getPath(), canonicalFile);
                     deferred = true;
                  }
               }

               if (!deferred) {
                  canonicalFile.delete();
               }
            }
         } catch (IOException e) {
            ErrorLogger.log(e);
         }
      }
   }

   public static final AutoCloseable acquireDecryptedHandle(String path) {
      if (path != null) {
         String name = new File(path).getName();
         if (name.startsWith("decrypted-")) {
            String canonicalPath;
            try {
               canonicalPath = new File(path).getCanonicalPath();
            } catch (IOException e) {
               return () -> { };
            }

            synchronized (lock) {
               Integer current = (Integer) DocumentUtils.openCounts.get(canonicalPath);
               int nextCount = (current != null ? current : 0) + 1;
               DocumentUtils.openCounts.put(canonicalPath, nextCount);
            }

            AtomicBoolean closed = new AtomicBoolean();
            return () -> {
               if (closed.compareAndSet(false, true)) releaseDecryptedHandle(canonicalPath);
            };
         }
      }

      return () -> { };
   }

   /** Ends one use of a decrypted copy; the last one deletes it if a delete was deferred meanwhile. */
   public static void releaseDecryptedHandle(String canonicalPath) {
      File pending = null;
      synchronized (lock) {
         Integer count = (Integer) openCounts.get(canonicalPath);
         int next = (count != null ? count : 0) - 1;
         if (next > 0) {
            openCounts.put(canonicalPath, next);
         } else {
            openCounts.remove(canonicalPath);
            pending = (File) pendingDeletes.remove(canonicalPath);
         }
      }
      if (pending != null) pending.delete();
   }

   /** The OOXML core and extended properties as the document information shown for a file. */
   public static DocInformation fromOoxmlProperties(POIXMLProperties.CoreProperties core,
                                                    POIXMLProperties.ExtendedProperties extended, String path) {
      DocInformation information = new DocInformation();
      information.path = path;
      information.author = core.getCreator();
      information.title = core.getTitle();
      information.subject = core.getSubject();
      information.revNumber = core.getRevision();
      information.createdTime = core.getCreated() == null ? 0L : core.getCreated().getTime();
      information.modifiedTime = core.getModified() == null ? 0L : core.getModified().getTime();
      information.application = extended.getApplication();
      information.charCount = extended.getCharacters();
      information.wordCount = extended.getWords();
      return information;
   }

   public static File createDecryptedTempFile(Context context, String suffix, SuspendBlock block) throws IOException {
      File outputFile = File.createTempFile("decrypted-", suffix, context.getCacheDir());

      try {
         Closeable out = new BufferedOutputStream(Files.newOutputStream(outputFile.toPath()));

         try {
            block.invoke(out);
         } catch (Throwable e) {
            CloseHelper.closeWithSuppressed(out, e);
            throw e;
         }

         out.close();
      } catch (Throwable err) {
         outputFile.delete();
         throw err;
      }

      return outputFile;
   }

   static {
      lock = new Object();
   }
}
