package net.telrario.office.fc.ppt;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.List;
import java.util.Locale;

import org.apache.poi.sl.usermodel.ColorStyle;
import org.apache.poi.sl.usermodel.GroupShape;
import org.apache.poi.sl.usermodel.Notes;
import org.apache.poi.sl.usermodel.PaintStyle;
import org.apache.poi.sl.usermodel.PictureData;
import org.apache.poi.sl.usermodel.PictureShape;
import org.apache.poi.sl.usermodel.Placeholder;
import org.apache.poi.sl.usermodel.Shape;
import org.apache.poi.sl.usermodel.ShapeType;
import org.apache.poi.sl.usermodel.SimpleShape;
import org.apache.poi.sl.usermodel.Slide;
import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.sl.usermodel.SlideShowFactory;
import org.apache.poi.sl.usermodel.TextParagraph;
import org.apache.poi.sl.usermodel.TextRun;
import org.apache.poi.sl.usermodel.TextShape;

import net.telrario.office.pg.model.PGModel;
import net.telrario.office.pg.model.PGSlide;
import net.telrario.office.system.AbstractReader;
import net.telrario.office.system.Controllable;

/**
 * Base of the presentation readers: Apache POI parses .ppt or .pptx, and this fills the slide
 * model with each slide's shapes, text boxes, pictures and notes.
 */
public abstract class SlideShowReader extends AbstractReader {
    private boolean finished;
    private PGModel model;

    SlideShowReader(Controllable control, String filePath) {
        this.control = control;
        this.filePath = filePath;
    }

    @Override
    public Object getModel() throws Exception {
        try (SlideShow<?, ?> show = SlideShowFactory.create(new File(filePath), null, true)) {
            Dimension size = show.getPageSize();
            model = new PGModel(size.width, size.height);
            int number = 1;
            for (Slide<?, ?> s : show.getSlides()) {
                checkAbort();
                PGSlide slide = new PGSlide(number++);
                addShapes(slide, s.getShapes());
                Notes<?, ?> notes = s.getNotes();
                if (notes != null) {
                    StringBuilder sb = new StringBuilder();
                    for (Shape<?, ?> shape : notes.getShapes()) {
                        // the note is the body; date, number, header and slide image placeholders are not
                        if (!(shape instanceof TextShape) || shape instanceof SimpleShape
                                && ((SimpleShape<?, ?>) shape).getPlaceholder() != null
                                && ((SimpleShape<?, ?>) shape).getPlaceholder() != Placeholder.BODY) continue;
                        for (TextParagraph<?, ?, ?> p : ((TextShape<?, ?>) shape).getTextParagraphs()) sb.append(text(p)).append('\n');
                    }
                    String text = sb.toString().trim();
                    if (!text.isEmpty()) slide.setNotes(text);
                }
                publishSlide(this, slide);
            }
            finished = true;
            return model;
        } catch (Exception e) {
            throw translate(e);
        }
    }

    /** Adds a slide that was read to the presentation being built. */
    public static void publishSlide(SlideShowReader reader, PGSlide slide) {
        if (reader.model != null) reader.model.addSlide(slide);
    }

    @Override
    public boolean isReaderFinish() {
        return finished;
    }

    @Override
    public boolean searchContent(File file, String key) throws Exception {
        String lower = key.toLowerCase(Locale.ROOT);
        try (SlideShow<?, ?> show = SlideShowFactory.create(file, null, true)) {
            for (Slide<?, ?> s : show.getSlides()) {
                PGSlide slide = new PGSlide(0);
                addShapes(slide, s.getShapes());
                if (slide.getText().toLowerCase(Locale.ROOT).contains(lower)) return true;
            }
        }
        return false;
    }

    private static void addShapes(PGSlide slide, List<? extends Shape<?, ?>> shapes) {
        for (Shape<?, ?> shape : shapes) {
            if (shape instanceof GroupShape) {
                addShapes(slide, ((GroupShape<?, ?>) shape).getShapes());
                continue;
            }
            Rectangle2D anchor = shape.getAnchor();
            if (anchor == null) continue;
            PGSlide.Shape out = new PGSlide.Shape();
            out.x = (float) anchor.getX();
            out.y = (float) anchor.getY();
            out.width = (float) anchor.getWidth();
            out.height = (float) anchor.getHeight();
            if (shape instanceof SimpleShape) {
                SimpleShape<?, ?> simple = (SimpleShape<?, ?>) shape;
                out.fillColor = argb(simple.getFillColor());
                if (simple instanceof org.apache.poi.xslf.usermodel.XSLFSimpleShape) {
                    out.lineColor = argb(((org.apache.poi.xslf.usermodel.XSLFSimpleShape) simple).getLineColor());
                } else if (simple instanceof org.apache.poi.hslf.usermodel.HSLFSimpleShape) {
                    out.lineColor = argb(((org.apache.poi.hslf.usermodel.HSLFSimpleShape) simple).getLineColor());
                }
                out.ellipse = simple.getShapeType() == ShapeType.ELLIPSE;
            }
            if (shape instanceof PictureShape) {
                PictureData data = ((PictureShape<?, ?>) shape).getPictureData();
                if (data != null) out.picture = data.getData();
            }
            if (shape instanceof TextShape) {
                for (TextParagraph<?, ?, ?> p : ((TextShape<?, ?>) shape).getTextParagraphs()) out.paragraphs.add(paragraph(p));
            }
            slide.getShapes().add(out);
        }
    }

    private static PGSlide.Paragraph paragraph(TextParagraph<?, ?, ?> p) {
        PGSlide.Paragraph out = new PGSlide.Paragraph();
        out.text = text(p);
        TextParagraph.TextAlign align = p.getTextAlign();
        out.align = align == TextParagraph.TextAlign.CENTER ? 1 : align == TextParagraph.TextAlign.RIGHT ? 2 : 0;
        out.indentLevel = p.getIndentLevel();
        TextParagraph.BulletStyle style = p.getBulletStyle();
        if (style != null && !out.text.isEmpty()) {
            out.bullet = style.getBulletCharacter() != null ? style.getBulletCharacter() : "\u2022";
        }
        for (TextRun run : p.getTextRuns()) {
            Double size = run.getFontSize();
            if (size != null) out.fontSize = size.floatValue();
            out.bold = run.isBold();
            out.italic = run.isItalic();
            out.underline = run.isUnderlined();
            PaintStyle color = run.getFontColor();
            if (color instanceof PaintStyle.SolidPaint) {
                ColorStyle solid = ((PaintStyle.SolidPaint) color).getSolidColor();
                if (solid != null && solid.getColor() != null) out.color = solid.getColor().getRGB();
            }
            break;
        }
        return out;
    }

    private static String text(TextParagraph<?, ?, ?> p) {
        StringBuilder sb = new StringBuilder();
        for (TextRun run : p.getTextRuns()) {
            String raw = run.getRawText();
            if (raw != null) sb.append(raw.replace('\u000B', '\n').replace('\r', '\n'));
        }
        return sb.toString();
    }

    private static int argb(java.awt.Color color) {
        return color == null ? 0 : color.getRGB();
    }
}
