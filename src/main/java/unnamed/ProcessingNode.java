/*
 * Markup token that prints as a processing instruction until it is ended, then as a declaration.
 * Both end and endAndGet go through markAsDeclaration, which runs the superclass endAndGet before
 * setting the flag.
 */
package unnamed;

public final class ProcessingNode extends MarkupToken {
   public boolean declaration;

   @Override
   public final void end() {
      this.markAsDeclaration();
   }

   @Override
   public final MarkupToken endAndGet() {
      this.markAsDeclaration();
      return this;
   }

   public final void markAsDeclaration() {
      super.endAndGet();
      this.declaration = true;
   }

   @Override
   public final String toString() {
      String open;
      String close;
      if (this.declaration) {
         open = "<!";
         close = ">";
      } else {
         open = "<?";
         close = "?>";
      }

      AttributeList attributes = this.attributes;
      // Example: a node named foo with no attributes prints <?foo?> before ending and <!foo>
      // after; any attributes follow the name after one space.
      return attributes != null && attributes.size() > 0
         ? new StringBuilder(open).append(this.getName()).append(" ").append(this.attributes.toString()).append(close).toString()
         : new StringBuilder(open).append(this.getName()).append(close).toString();
   }

   public ProcessingNode(int type, TokenContext context) {
      super(type, context);
   }
}
