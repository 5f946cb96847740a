package unnamed;

import com.ralderen.emlparser.EmlParsingModel;

// A loaded e-mail message as the viewer holds it: the parsed model, closed when the viewer lets go.
public abstract class EmlDocument implements EmlContent {
    public final EmlParsingModel value;

    public EmlDocument(EmlParsingModel value) {
        this.value = value;
    }
}
