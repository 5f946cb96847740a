package net.telrario.officereader.services.officeedit;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.hslf.usermodel.HSLFSlide;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFTextParagraph;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Legacy (.ppt) presentations in the office editor: their slide text is shown, but they are
 * copy-only (no edits are written back into the binary format).
 */
public final class LegacyPowerPointEditorCodec {
    private LegacyPowerPointEditorCodec() {
    }

    public static LegacyOfficeEditorDocument decode(byte[] bytes) throws IOException {
        JSONArray blocks = new JSONArray();
        JSONArray slides = new JSONArray();
        try (HSLFSlideShow show = new HSLFSlideShow(new ByteArrayInputStream(bytes))) {
            List<HSLFSlide> list = show.getSlides();
            if (list.isEmpty()) throw new PowerPointEditorCodec.EmptyPresentationException();
            for (int slide = 0; slide < list.size(); slide++) {
                int index = 0;
                for (List<HSLFTextParagraph> paragraphs : list.get(slide).getTextParagraphs()) {
                    blocks.put(new JSONObject().put("id", "slide:" + slide + ":" + index++).put("slide", slide)
                            .put("text", HSLFTextParagraph.getText(paragraphs)).put("editable", false));
                }
                slides.put(new JSONObject().put("index", slide).put("images", new JSONArray()));
            }
            JSONObject description = new JSONObject().put("kind", "powerpoint").put("blocks", blocks)
                    .put("slides", slides).put("editable", false).put("editableCount", 0);
            return new Loaded(bytes.clone(), description);
        } catch (JSONException | RuntimeException failure) {
            throw new OfficeEditorDocumentStore.UnsupportedDocumentException();
        }
    }

    public static final class Loaded implements LegacyOfficeEditorDocument {
        public final byte[] bytes;
        public final String description;

        public Loaded(byte[] bytes, JSONObject description) {
            this.bytes = bytes;
            this.description = description.toString();
        }

        @Override
        public String getKind() {
            return "powerpoint";
        }

        @Override
        public boolean isCopyOnly() {
            return true;
        }

        @Override
        public JSONObject describe() throws IOException {
            try {
                return new JSONObject(description);
            } catch (JSONException failure) {
                throw new IOException(failure);
            }
        }

        /** Only an empty edit list is accepted: it gives the original bytes back. */
        @Override
        public byte[] encode(JSONArray contentEdits) throws IOException {
            if (contentEdits != null && contentEdits.length() > 0) {
                throw new OfficeEditorDocumentStore.UnsupportedDocumentException();
            }
            return bytes.clone();
        }

        @Override
        public OfficeEditorImageSupport.Media image(String mediaId) {
            return null;
        }
    }
}
