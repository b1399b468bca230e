package drarevan.components;

import java.util.List;

/**
 * Contract for module panes: a title, a refresh call, and whether to show for given ids.
 */
public interface ModulePane
{
   boolean isDisplayed(List<Long> ids);
   void update();
   String getTitle();
}
