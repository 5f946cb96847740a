/*
 * BiConsumer that stores one child at a given index in one of an XML Schema document's top-level
 * arrays. The kind fixed at construction chooses the array, so a single class covers every setter.
 * Callers pass the index as a boxed Integer and a value of the type that array holds.
 */
package unnamed;

import java.util.function.BiConsumer;

import org.apache.xmlbeans.impl.xb.xsdschema.AnnotationDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.ImportDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.IncludeDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.NamedAttributeGroup;
import org.apache.xmlbeans.impl.xb.xsdschema.NamedGroup;
import org.apache.xmlbeans.impl.xb.xsdschema.NotationDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.RedefineDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.TopLevelAttribute;
import org.apache.xmlbeans.impl.xb.xsdschema.TopLevelComplexType;
import org.apache.xmlbeans.impl.xb.xsdschema.TopLevelElement;
import org.apache.xmlbeans.impl.xb.xsdschema.TopLevelSimpleType;
import org.apache.xmlbeans.impl.xb.xsdschema.impl.SchemaDocumentImpl;

public final class SchemaArraySetter implements BiConsumer {

    public final byte kind;
    public final SchemaDocumentImpl.SchemaImpl schema;

    public SchemaArraySetter(SchemaDocumentImpl.SchemaImpl schema, byte kind) {
        this.kind = kind;
        this.schema = schema;
    }

    @Override
    public final void accept(Object indexObject, Object value) {
        // A null index throws NullPointerException on unboxing, and a value of the wrong type
        // throws ClassCastException at the cast below.
        int index = ((Integer) indexObject).intValue();
        SchemaDocumentImpl.SchemaImpl schema = this.schema;
        // Kinds map as follows: 0 attribute, 1 annotation, 2 complexType, 3 simpleType, 4 element,
        // 5 include, 6 attributeGroup, 7 import, 8 redefine, 9 notation. Any other kind goes to
        // the group array.
        switch (kind) {
            case 0:
                schema.setAttributeArray(index, (TopLevelAttribute) value);
                return;
            case 1:
                schema.setAnnotationArray(index, (AnnotationDocument.Annotation) value);
                return;
            case 2:
                schema.setComplexTypeArray(index, (TopLevelComplexType) value);
                return;
            case 3:
                schema.setSimpleTypeArray(index, (TopLevelSimpleType) value);
                return;
            case 4:
                schema.setElementArray(index, (TopLevelElement) value);
                return;
            case 5:
                schema.setIncludeArray(index, (IncludeDocument.Include) value);
                return;
            case 6:
                schema.setAttributeGroupArray(index, (NamedAttributeGroup) value);
                return;
            case 7:
                schema.setImportArray(index, (ImportDocument.Import) value);
                return;
            case 8:
                schema.setRedefineArray(index, (RedefineDocument.Redefine) value);
                return;
            case 9:
                schema.setNotationArray(index, (NotationDocument.Notation) value);
                return;
            default:
                schema.setGroupArray(index, (NamedGroup) value);
        }
    }
}
