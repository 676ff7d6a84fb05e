/*
 * Builds an editor area: an expanding text area bound to the panel's model, next to collectors
 * that list the images and attachments of the content being edited. The collector models look at
 * the current page. When it is a DatenlaborPage whose response page holds IImageContent or
 * IAttachmentContent, they read images, thumbnails or attachments from that object, and otherwise
 * they fall back to their base model. hasAttachments combines two of these models and drives both
 * the editor width at tag time and the collector container's visibility before each render.
 */
package dlab.web.text;

import dlab.api.content.ocm.IAttachmentContent;
import dlab.api.content.ocm.IImageContent;
import dlab.api.util.binary.IBinary;
import dlab.api.util.binary.IImage;
import dlab.web.behaviors.ExpandingTextAreaBehavior;
import dlab.web.behaviors.Focus;
import dlab.web.binary.BinaryCollectorPanel;
import dlab.web.img.ImageCollectorPanel;
import dlab.web.page.DatenlaborPage;
import dlab.web.upload.BinaryArrayModel;
import dlab.web.upload.ImageArrayModel;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Page;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class TextEditorPanel extends Panel {

	private static final long serialVersionUID = 1L;

	/**
	 * Style for the attachment list: a top border and padding only when both collectors have
	 * entries. For example, two images and one file yield the border, while zero images yield an
	 * empty style.
	 */
	private class BorderModel extends Model<String> {

		private static final long serialVersionUID = 1L;

		@Override
		public String getObject() {
			if (imageCollector.getSize() > 0 && binaryCollector.getSize() > 0) {
				return "border-top:1px solid lightgray; padding-top:20px;";
			} else {
				return "";
			}

		}

	}

	private class BinaryCollectorModel extends BinaryArrayModel {

		private static final long serialVersionUID = 1L;

		@Override
		public IBinary[] getObject() {
			// Only a DatenlaborPage offers a response page. On any other page, or when the
			// response page's object is not attachment content, the base model's array is used.
			if (getPage() instanceof DatenlaborPage) {
				Page responsePage = ((DatenlaborPage) getPage()).getResponsePage();
				if (responsePage != null && responsePage.getDefaultModelObject() instanceof IAttachmentContent) {
					return ((IAttachmentContent) responsePage.getDefaultModelObject()).getAttachments();
				} else {
					return super.getObject();
				}
			}
			return super.getObject();
		}

	}

	private class ImageCollectorModel extends ImageArrayModel {

		private static final long serialVersionUID = 1L;

		@Override
		public IImage[] getObject() {
			if (getPage() instanceof DatenlaborPage) {
				Page responsePage = ((DatenlaborPage) getPage()).getResponsePage();
				if (responsePage != null && responsePage.getDefaultModelObject() instanceof IImageContent) {
					return ((IImageContent) responsePage.getDefaultModelObject()).getImages();
				} else {
					return super.getObject();
				}
			}
			return super.getObject();
		}

	}

	private class ImageThumbsCollectorModel extends ImageArrayModel {

		private static final long serialVersionUID = 1L;

		@Override
		public IImage[] getObject() {
			if (getPage() instanceof DatenlaborPage) {
				Page responsePage = ((DatenlaborPage) getPage()).getResponsePage();
				if (responsePage != null && responsePage.getDefaultModelObject() instanceof IImageContent) {
					// Same lookup as ImageCollectorModel but returns thumbnails, which the image
					// collector receives as its second model.
					return ((IImageContent) responsePage.getDefaultModelObject()).getImageThumbs();
				} else {
					return super.getObject();
				}
			}
			return super.getObject();
		}

	}

	private WebMarkupContainer editorWrapper;

	private TextArea<String> textArea;

	private WebMarkupContainer collectorContainer;

	private ImageCollectorPanel imageCollector;

	private ImageCollectorModel imageCollectorModel;

	private BinaryCollectorPanel binaryCollector;

	private BinaryCollectorModel binaryCollectorModel;

	public TextEditorPanel(String id, IModel<String> text) {
		super(id, text);
		init();
	}

	public Behavior createEditorBehavior() {
		return null;
	}

	@SuppressWarnings("unchecked")
	public IModel<String> getModel() {
		return (IModel<String>) getDefaultModel();
	}

	/**
	 * True when either array is non-null and non-empty. For example, null images and one
	 * attachment give true, while both empty or null give false.
	 */
	public boolean hasAttachments() {
		IImage[] images = imageCollectorModel.getObject();
		IBinary[] binaries = binaryCollectorModel.getObject();
		if ((images != null && images.length > 0) || (binaries != null && binaries.length > 0)) {
			return true;
		}
		return false;
	}

	private void init() {
		editorWrapper = new WebMarkupContainer("editorWrapper") {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onComponentTag(ComponentTag tag) {
				// Evaluated each time the tag renders, so the 70% width follows the current
				// attachments rather than those present at construction.
				tag.put("style", hasAttachments() ? "width:70%;" : "");
				super.onComponentTag(tag);
			}
			
		};
		add(editorWrapper);
		// Bound to the panel's own default model, so edits go straight into the text model passed
		// to the constructor.
		textArea = new TextArea("formattedTextEditor", getModel());
		editorWrapper.add(textArea);
		textArea.add(new ExpandingTextAreaBehavior());
		textArea.add(new Focus(false));
		// createEditorBehavior is called from init inside the constructor, so an override runs
		// before the subclass's own fields are initialized and must not rely on them.
		Behavior editorBehavior = createEditorBehavior();
		if (editorBehavior != null) {
			textArea.add(editorBehavior);
		}
		
		collectorContainer = new WebMarkupContainer("collectorContainer");
		add(collectorContainer);

		// The model is kept in a field because hasAttachments reads it. Images are capped at 100
		// by 100 and cannot be removed here.
		imageCollector = new ImageCollectorPanel("imageCollector", imageCollectorModel = new ImageCollectorModel(),
				new ImageThumbsCollectorModel());
		imageCollector.setMaxWidth(100);
		imageCollector.setMaxHeight(100);
		imageCollector.setAllowRemoval(false);
		imageCollector.setNameLabelVisible(true);
		imageCollector.setTitleVisible(false);
		collectorContainer.add(imageCollector);

		binaryCollector = new BinaryCollectorPanel("attachmentCollector", binaryCollectorModel = new BinaryCollectorModel());
		binaryCollector.setTitleVisible(false);
		binaryCollector.setAllowRemoval(false);
		binaryCollector.add(new AttributeModifier("style", new BorderModel()));
		collectorContainer.add(binaryCollector);
		
		add(collectorContainer);
	}

	@Override
	protected void onBeforeRender() {
		// The collectors recompute their own visibility first, then the container is hidden when
		// there is nothing to list.
		imageCollector.calculateVisibility();
		binaryCollector.calculateVisibility();
		collectorContainer.setVisibilityAllowed(hasAttachments());
		super.onBeforeRender();
	}

}
