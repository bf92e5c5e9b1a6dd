/*
 * One tool of the tools notification: its button view, its label view and the tool it opens.
 */
package unnamed;

public final class ToolRow {
   public final Integer buttonId;
   public final Integer labelId;
   public final String tool;

   public ToolRow(int buttonId, int labelId, String tool) {
      this.buttonId = buttonId;
      this.labelId = labelId;
      this.tool = tool;
   }
}
