/*
 * Builds a deep copy of a form tree so the copy can be edited without touching the source.
 * copyForm walks layout, sections and groups, and hands each group's title, radio buttons,
 * checkboxes and text boxes to private helpers. Each helper makes new DTOs and copies only the
 * fields it names, and nested objects are rebuilt rather than shared. Titles and conditions go
 * through copyTitle and copyCondition, which map null to null. All methods are static and keep no
 * state, so calls need no set order.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;

import validatedid.android.DTOs.Forms.FormCheckBoxDTO;
import validatedid.android.DTOs.Forms.FormConditionDTO;
import validatedid.android.DTOs.Forms.FormDTO;
import validatedid.android.DTOs.Forms.FormGroupDTO;
import validatedid.android.DTOs.Forms.FormLayoutDTO;
import validatedid.android.DTOs.Forms.FormPositionDTO;
import validatedid.android.DTOs.Forms.FormRadioButtonChoiceDTO;
import validatedid.android.DTOs.Forms.FormRadioButtonDTO;
import validatedid.android.DTOs.Forms.FormSectionDTO;
import validatedid.android.DTOs.Forms.FormTextBoxDTO;
import validatedid.android.DTOs.Forms.FormTitleDTO;

public class FormCopier
{
	/* Method to create FormDTO copies*/
	public static FormDTO copyForm(FormDTO copyForm)
	{
		// The argument must not be null: reading copyForm.Layout on a null argument throws
		// NullPointerException.
		FormDTO newForm = new FormDTO();
		
		//layout
		if(copyForm.Layout != null)
		{
			newForm.Layout = new FormLayoutDTO();
			
			newForm.Layout.FontFamily = copyForm.Layout.FontFamily;
			newForm.Layout.FontSize = copyForm.Layout.FontSize;
		}
		
		// form sections
		if(copyForm.Sections != null) 
		{
			// Whether a copy is returned at all depends only on Sections. When it is null the
			// method returns null, and an already copied Layout is dropped.
			newForm.Sections = new ArrayList<FormSectionDTO>();
		
			for(FormSectionDTO section : copyForm.Sections)
			{
				FormSectionDTO newSection = new FormSectionDTO();
				
				//section groups
				if(section.Groups != null)
				{
					// A null Groups, RadioButtons, CheckBoxes or TextBoxes list stays unset on the
					// copy. An empty list becomes a new empty list, so null and empty stay
					// distinct.
					newSection.Groups = new ArrayList<FormGroupDTO>();
					
					for(FormGroupDTO group : section.Groups)
					{
						FormGroupDTO newGroup = new FormGroupDTO();
						
						// A group with no Title keeps its Title unset instead of calling
						// copyTitle.
						if(group.Title != null) newGroup.Title = copyTitle(group.Title);
						
						//radio buttons
						if(group.RadioButtons != null)
						{
							newGroup.RadioButtons = new ArrayList<FormRadioButtonDTO>();
							
							for(FormRadioButtonDTO radioButton : group.RadioButtons)
							{
								newGroup.RadioButtons.add(copyRadioButton(radioButton));
							}
						}
						
						//checkboxes
						if(group.CheckBoxes != null)
						{
							newGroup.CheckBoxes = new ArrayList<FormCheckBoxDTO>();
							
							for(FormCheckBoxDTO checkBox : group.CheckBoxes)
							{
								newGroup.CheckBoxes.add(copyCheckBox(checkBox));
							}
						}
						
						//textboxes
						if(group.TextBoxes != null)
						{
							newGroup.TextBoxes = new ArrayList<FormTextBoxDTO>();
							
							for(FormTextBoxDTO textBox : group.TextBoxes)
							{
								newGroup.TextBoxes.add(copyTextBox(textBox));
							}
						}
						
						newSection.Groups.add(newGroup);
					}
				}
				
				newForm.Sections.add(newSection);
			}
		}
		else
			newForm = null;
		
		return newForm;
	}
	
	private static FormRadioButtonDTO copyRadioButton(FormRadioButtonDTO radioButton)
	{
		// A null element yields a blank FormRadioButtonDTO, not null. For example, a source list
		// [a, null] copies to [a', blank].
		FormRadioButtonDTO newRadio = new FormRadioButtonDTO();
		
		if(radioButton != null)
		{
			newRadio = new FormRadioButtonDTO();
			
			newRadio.Id = radioButton.Id;
			
			newRadio.Title = copyTitle(radioButton.Title);
			
			newRadio.Condition = copyCondition(radioButton.Condition);
			
			newRadio.SelectedChoice = radioButton.SelectedChoice;
			
			List<FormRadioButtonChoiceDTO> choices = radioButton.Choices;
			
			// Unlike the group lists, an empty Choices list is not reproduced: the copy keeps
			// whatever Choices the new DTO starts with.
			if(choices != null && choices.size() > 0)
			{
				newRadio.Choices = new ArrayList<FormRadioButtonChoiceDTO>();
				
				for(FormRadioButtonChoiceDTO radioChoice : radioButton.Choices)
				{
					newRadio.Choices.add(copyRadioButtonChoice(radioChoice));
				}
			}
		}
		
		return newRadio;
	}
	
	private static FormRadioButtonChoiceDTO copyRadioButtonChoice(FormRadioButtonChoiceDTO radioChoice)
	{
		// Only Title is copied. A null element in Choices throws NullPointerException at the next
		// line.
		FormRadioButtonChoiceDTO newChoice = new FormRadioButtonChoiceDTO();
		
		newChoice.Title = copyTitle(radioChoice.Title);
		
		return newChoice;
	}
	
	private static FormCheckBoxDTO copyCheckBox(FormCheckBoxDTO checkBox)
	{
		// As with radio buttons, a null checkbox becomes a blank DTO, so list length is kept.
		FormCheckBoxDTO newCheckBox = new FormCheckBoxDTO();
		
		if(checkBox != null)
		{
			newCheckBox = new FormCheckBoxDTO();
			
			newCheckBox.Id = checkBox.Id;
			
			newCheckBox.Title = copyTitle(checkBox.Title);
			
			newCheckBox.Condition = copyCondition(checkBox.Condition);
			
			newCheckBox.Response = checkBox.Response;
		}
		
		return newCheckBox;
	}
	
	private static FormTextBoxDTO copyTextBox(FormTextBoxDTO textBox)
	{
		// A null text box becomes a blank DTO. MaxLines and Response are assigned directly, not
		// rebuilt.
		FormTextBoxDTO newTextBox = new FormTextBoxDTO();
		
		if(textBox != null)
		{
			newTextBox = new FormTextBoxDTO();
			
			newTextBox.Id = textBox.Id;
			
			newTextBox.MaxLines = textBox.MaxLines;
			
			newTextBox.Title = copyTitle(textBox.Title);
			
			newTextBox.Condition = copyCondition(textBox.Condition);
			
			newTextBox.Response = textBox.Response;
		}
		
		return newTextBox;
	}
	
	private static FormTitleDTO copyTitle(FormTitleDTO title)
	{
		FormTitleDTO newTitle;
		
		if(title != null)
		{
			newTitle = new FormTitleDTO();
			
			newTitle.Text = title.Text;
			
			if(title.Position != null)
			{
				// Position gets a new FormPositionDTO, so moving the copied title's position
				// leaves the source untouched.
				newTitle.Position = new FormPositionDTO();
		
				newTitle.Position.Page = title.Position.Page;
				newTitle.Position.PosX = title.Position.PosX;
				newTitle.Position.PosY = title.Position.PosY;
				newTitle.Position.SizeX = title.Position.SizeX;
				newTitle.Position.Anchor = title.Position.Anchor;
			}
		}
		else
			newTitle = null;
		
		return newTitle;
	}
	
	private static FormConditionDTO copyCondition(FormConditionDTO condition)
	{
		FormConditionDTO newCondition;
		
		// Id and Result are assigned directly into a fresh condition object.
		if(condition != null)
		{
			newCondition = new FormConditionDTO();
			
			newCondition.Id = condition.Id;
			newCondition.Result = condition.Result;
		}
		else
			newCondition = null;
		
		return newCondition;
	}
}
