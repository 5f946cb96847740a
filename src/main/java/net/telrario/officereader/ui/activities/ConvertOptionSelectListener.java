/*
 * Dispatches the option chosen in a viewer's "Convert To" dialog to the converter that fits that
 * viewer. The kind given at construction fixes which viewer class the stored activity is cast to,
 * so a kind that does not match the actual activity throws ClassCastException on the first
 * selection. Most branches first check the viewer's own readiness flags and return silently when
 * it is not ready. They then pick a target from the option index and, for some viewers, from the
 * file extension. WebView viewers print the rendered page to PDF, while the others use
 * DocsApiConverter, a text-to-PDF layout, a CSV task or the XDW print controller.
 */
package net.telrario.officereader.ui.activities;

import android.os.Environment;

import java.io.File;
import java.util.function.IntConsumer;

import net.telrario.officereader.AppConstants;
import net.telrario.officereader.converters.DocsApiConverter;
import net.telrario.officereader.converters.JsonToXmlConverter;
import net.telrario.officereader.converters.TextToPdfConverter;
import net.telrario.officereader.converters.WebToPdfConverter;
import net.telrario.officereader.converters.XmlToJsonConverter;
import net.telrario.officereader.utils.DialogUtils;

import unnamed.AsyncTaskRunner;
import com.ralderen.utils.FileUtil;
import unnamed.FileExtensions;

/** Shared {@code IntConsumer} for the "Convert To …" option dialogs across the
 *  document viewers. Each invocation receives the zero-based index of the
 *  option the user chose; {@code kind} selects which branch to dispatch. */
public final class ConvertOptionSelectListener implements IntConsumer {
    /**
     * Viewer selector: values 0 to 16 match the cases below, and every other value, negatives
     * included, falls through to the XDW branch.
     */
    public final byte kind;
    public final BaseViewerActivity activity;

    public ConvertOptionSelectListener(BaseViewerActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }
    @Override
    public void accept(int value) {
        switch (kind) {
            case 0 -> {
                final ViewCodeActivity owner = (ViewCodeActivity) activity;
                // Conversion needs a usable screen and applied reading options; otherwise the
                // choice is dropped without any feedback.
                if (owner.isScreenUsable() && owner.readingOptionsReady) {
                    String filePath = owner.filePath;

                    // Index 1 converts between XML and JSON: .xml and .kml files go to JSON, and
                    // .json goes to XML. A file with any other extension gets no conversion for
                    // this index. Every other index prints the rendered WebView to PDF.
                    if (value==1) {
                        if (FileExtensions.hasExtension(filePath, "xml")) {
                            new XmlToJsonConverter(owner, owner.filePath).convert();
                        } else if (FileExtensions.hasExtension(owner.filePath, "json")) {
                            new JsonToXmlConverter(owner, owner.filePath).convert();
                        } else if (FileExtensions.hasExtension(owner.filePath, "kml")) {
                            new XmlToJsonConverter(owner, owner.filePath).convert();
                        }
                    } else {
                        new WebToPdfConverter(owner, filePath, owner.binding.webView).convert();
                    }
                }
            }
            case 1 -> {
                final ViewCsvActivity owner = (ViewCsvActivity) activity;
                // Only a CSV file in an interactive viewer whose office view is ready is
                // converted.
                if (!owner.isInteractive() || !owner.isOfficeViewReady() || !owner.isCsvFile())
                    return;

                // The output name is the base name with .xlsx appended.
                String excelPath = FileUtil.getBaseName(new File(owner.filePath).getName());
                excelPath += ".xlsx";
                // Output goes into the convert folder under external storage, so a file whose base
                // name is report becomes report.xlsx inside that folder.
                File convertedFolder = new File(Environment.getExternalStorageDirectory(), AppConstants.CONVERT_CHILD_PATH);
                if (!convertedFolder.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    convertedFolder.mkdirs();
                }

                File destFile = new File(convertedFolder, excelPath);
                //make this file for converting
                owner.loadTask = new CsvConversionTask(owner, owner.filePath, destFile, owner.excelFilePath);
                AsyncTaskRunner.execute(owner.loadTask, null);
            }
            case 2 -> {
                final ViewDjvuActivity owner = (ViewDjvuActivity) activity;
                // Only index 0, the PDF option, is handled for DjVu; any other index does nothing.
                if (value == 0) {
                    if (!owner.isUiAlive() || !owner.viewerReady)
                        return;

                    new WebToPdfConverter(owner, owner.filePath, owner.binding.webView).convert();
                }
            }
            case 3 -> {
                final ViewEmailEmlActivity owner = (ViewEmailEmlActivity) activity;

                // The EML branch does not consult the index or any readiness flag and always
                // prints the WebView to PDF.
                new WebToPdfConverter(owner, owner.filePath, owner.binding.webView).convert();
            }
            case 4 -> {
                final ViewEmailMsgActivity owner = (ViewEmailMsgActivity) activity;
                if (!owner.isViewerReady() || !owner.displayOptionsReady)
                    return;

                new WebToPdfConverter(owner, owner.filePath, owner.binding.webView).convert();
            }
            case 5 -> {
                final ViewHtmlActivity owner = (ViewHtmlActivity) activity;
                // Like EML, the HTML branch prints to PDF whatever index was chosen.
                new WebToPdfConverter(owner, owner.filePath, owner.binding.webView).convert();
            }
            case 6 -> {
                final ViewHwpActivity owner = (ViewHwpActivity) activity;
                if (value == 0) {
                    if (!owner.canInteract() || !owner.documentReady)
                        return;

                    new WebToPdfConverter(owner, owner.filePath, owner.binding.webView).convert();
                }
            }
            case 7 -> {
                final ViewIpynbActivity owner = (ViewIpynbActivity) activity;
                if (!owner.isViewerReady() || !owner.footerEnabled)
                    return;

                // Index 0 asks DocsApiConverter for .pdf and index 1 for .docx, and other indices
                // are ignored. The same pairing recurs for PGN and RTF.
                if (value == 0) {
                    new DocsApiConverter(owner, owner.filePath, ".pdf").convert();
                } else if (value == 1) {
                    new DocsApiConverter(owner, owner.filePath, ".docx").convert();
                }
            }
            case 8 -> {
                final ViewJtdActivity owner = (ViewJtdActivity) activity;
                if (value == 0) {
                    if (!owner.isViewerAlive())
                        return;

                    new WebToPdfConverter(owner, owner.filePath, owner.binding.webView).convert();
                }
            }
            case 9 -> {
                final ViewMarkDownActivity owner = (ViewMarkDownActivity) activity;

                new WebToPdfConverter(owner, owner.filePath, owner.binding.webView).convert();
            }
            case 10 -> {
                final ViewMathmlActivity owner = (ViewMathmlActivity) activity;
                if (!owner.isInteractive() || !owner.readingOptionsReady)
                    return;

                new WebToPdfConverter(owner, owner.filePath, owner.binding.webView).convert();
            }
            case 11 -> {
                final ViewMhtmlActivity owner = (ViewMhtmlActivity) activity;
                if (!owner.isInteractable() || !owner.readingOptionsReady)
                    return;

                new WebToPdfConverter(owner, owner.filePath, owner.binding.webView).convert();
            }
            case 12 -> {
                final ViewOdfActivity owner = (ViewOdfActivity) activity;
                // ODF needs three gates to pass: the viewer is interactive, the reading options
                // are applied, and the document is convertible.
                if (!owner.isReadyForInteraction() || !owner.readingOptionsApplied)
                    return;

                if (!owner.isConvertible())
                    return;

                // The targets depend on the extension: .odt gives .pdf or .docx, .odp gives .pdf
                // or .pptx, and any other extension is left unconverted.
                if (FileExtensions.hasExtension(owner.filePath, "odt")) {
                    if (value == 0) {
                        new DocsApiConverter(owner, owner.filePath, ".pdf").convert();
                    } else if (value == 1) {
                        new DocsApiConverter(owner, owner.filePath, ".docx").convert();
                    }
                } else if (FileExtensions.hasExtension(owner.filePath, "odp")) {
                    if (value == 0) {
                        new DocsApiConverter(owner, owner.filePath, ".pdf").convert();
                    } else if (value == 1) {
                        new DocsApiConverter(owner, owner.filePath, ".pptx").convert();
                    }
                }
            }
            case 13 -> {
                final ViewPgnActivity owner = (ViewPgnActivity) activity;
                if (!owner.isViewerReady() || !owner.readingOptionsReady)
                    return;

                if (value == 0) {
                    new DocsApiConverter(owner, owner.filePath, ".pdf").convert();
                } else if (value == 1) {
                    new DocsApiConverter(owner, owner.filePath, ".docx").convert();
                }
            }
            case 14 -> {
                final ViewRtfActivity owner = (ViewRtfActivity) activity;
                if (!owner.isViewReady() || !owner.ready)
                    return;

                if (value == 0) {
                    //PDF
                    new DocsApiConverter(owner, owner.filePath, ".pdf").convert();
                } else if (value == 1) {
                    //DOCX
                    new DocsApiConverter(owner, owner.filePath, ".docx").convert();
                }
            }
            case 15 -> {
                final ViewTextActivity owner = (ViewTextActivity) activity;
                if (value == 0) {
                    if (!owner.isInteractive() || !owner.readingOptionsReady)
                        return;

                    // The text viewer has no WebView: the text file itself is laid out as PDF.
                    new TextToPdfConverter(owner, owner.filePath, ".pdf").convert();
                }
            }
            case 16 -> {
                final ViewUdfActivity owner = (ViewUdfActivity) activity;
                // The UDF viewer hands the work to its conversion controller: index 0 prints the
                // WebView to PDF, and index 1 produces DOCX from the file path alone.
                if (!owner.isReadyForAction())
                    return;

                if (value == 0) {
                    owner.conversionController.convertPdf(owner.filePath, owner.binding.webView);
                } else if (value == 1) {
                    owner.conversionController.convertDocx(owner.filePath);
                }
            }
            default -> {
                final ViewXdwActivity owner = (ViewXdwActivity) activity;
                // The index is not consulted here; only canPrint gates the XDW conversion.
                if (!owner.canPrint())
                    return;

                // Selection, the open search view and both thumbnail dialogs are cleared before
                // the run starts. The controller then receives the path, pageCount, the convert
                // folder and a callback built in mode 1.
                owner.selectionController.clear();
                owner.binding.appbar.searchview.close(false);
                owner.dismissThumbnailDialog();
                DialogUtils.dismiss(owner.thumbnailDialog);
                final File folder = new File(Environment.getExternalStorageDirectory(), AppConstants.CONVERT_CHILD_PATH);
                owner.printController.startConversion(
                        owner.filePath,
                        owner.pageCount,
                        folder,
                        new XdwConversionCallback(owner, (byte) 1));
            }
        }
    }
}
