/*
 * Declares no members; it behaves exactly like EditOfficeActivity.
 */
package net.telrario.officereader.ui.activities.edit;

public final class EditWordActivity extends EditOfficeActivity{
}
