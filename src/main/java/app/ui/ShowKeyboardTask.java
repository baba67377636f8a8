/*
 * When run, shows the soft keyboard for an EditText belonging to a JobTaskTextFragment.
 */
package app.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ShowKeyboardTask implements Runnable
{
   public final EditText editText;
   public final JobTaskTextFragment host;

   public ShowKeyboardTask(JobTaskTextFragment host, EditText editText)
   {
      this.host = host;
      this.editText = editText;
   }

   @Override
   public void run()
   {
      // The task may run after the fragment has detached, when getActivity() returns null, and
      // then it does nothing. SHOW_IMPLICIT marks the request as not made directly by the user.
      if (host.getActivity() != null)
      {
         InputMethodManager mgr =
               (InputMethodManager)
                     host.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

         if (mgr != null)
         {
            mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
         }
      }
   }
}
