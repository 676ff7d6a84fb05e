/*
 * Edit page for a product document. On submit, it turns the ComponentsModel of the dialog's
 * editable panel into two outputs: a plain-text list of licenses and components, stored as the
 * document body, and a full declaration text, stored as a text attachment. The list comes from
 * createLicensesAndComponents and the declaration from createDeclarationConsent, which also reuses
 * the header and list builders. The new attachment replaces any earlier one with the same name. If
 * a step throws, the body gets a failure note and the old attachment is removed, and the inherited
 * onSubmit runs after the body is set.
 */
package dlab.memyak.document.product;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.util.binary.IBinary;
import dlab.memyak.document.DocumentEditablePage;
import dlab.util.array.ArrayUtils;
import dlab.util.binary.Binary;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;

public class ProductDocumentEditablePage extends DocumentEditablePage<ProductContent> {

  private static final long serialVersionUID = 1L;

  private static final String NEWLINE = "\r\n";
  /**
   * The separator is a blank line, an 80-dash rule, then another blank line, all with CRLF line
   * ends. It goes after each section of the declaration.
   */
  private static final String SEPARATOR = NEWLINE + NEWLINE
      + "--------------------------------------------------------------------------------" + NEWLINE
      + NEWLINE;
  /**
   * The spaces of the title become underscores and ".txt" is appended. Removal matches attachments
   * by exactly this name.
   */
  private static final String DECLARATION_CONSENT_NAME = StringUtils.replace(
      "DECLARATION OF CONSENT", " ", "_") + ".txt";

  public ProductDocumentEditablePage(IWorkspaceName workspaceName, IContentId documentId,
      IContentPath contentPath) {
    super(workspaceName, documentId, contentPath);
  }

  /**
   * Builds the header, the container license text, the license and component lists, and then each
   * LicenseData in map iteration order, with SEPARATOR after each section. The header and the
   * license map are built outside the try, so a failure there propagates to the caller instead of
   * producing the note.
   */
  public String createDeclarationConsent(ComponentsModel componentsModel) {
    StringBuilder result = new StringBuilder();
    Map<String, ComponentsModel.LicenseData> licenseData = componentsModel.createLicenseData();
    result.append(createHeader());
    try {
      result.append(componentsModel.getLicenseContainer());
      result.append(SEPARATOR);
      result.append(createLicensesAndComponents(componentsModel));
      result.append(SEPARATOR);
      Iterator<ComponentsModel.LicenseData> iterator = licenseData.values().iterator();
      while (iterator.hasNext()) {
        result.append(iterator.next().toString());
        result.append(SEPARATOR);
      }
    } catch (Throwable t) {
      result.append("FAILURE: Please create a license document with "
          + TextMessage.message("name", "DECLARATION OF CONSENT"));
      result.append(" to hold the container license text.");
    }
    return result.toString();
  }

  @Override
  public Panel createDialogContent(String id) {
    return new ProductDocumentContentEditablePanel(id, (IModel<ProductContent>) getModel());
  }

  /**
   * Builds one line with the model's subject, a trailing space, and CRLF.
   */
  public String createHeader() {
    StringBuilder result = new StringBuilder();
    result.append("DECLARATION OF CONSENT for "
        + getModelObject().getSubject() + " ");
    result.append(NEWLINE);
    return result.toString();
  }

  /**
   * Lists the keys of the license map, then the components from componentsModel.getObject(). Each
   * list goes through StringUtils.toString with CRLF as its separator argument and is then wrapped
   * with a line limit of 80.
   */
  public String createLicensesAndComponents(ComponentsModel componentsModel) {
    StringBuilder result = new StringBuilder();
    Map<String, ComponentsModel.LicenseData> licenseData = componentsModel.createLicenseData();
    // Licenses
    result.append("Following Licenses are included:");
    result.append(NEWLINE);
    result.append(StringUtils.formatWithLineLimit(
        StringUtils.toString(licenseData.keySet(), null, NEWLINE), 80));
    result.append(NEWLINE);
    // Components
    result.append(NEWLINE);
    result.append("Following Components are included:");
    result.append(NEWLINE);
    result.append(StringUtils.formatWithLineLimit(
        StringUtils.toString(componentsModel.getObject(), null, NEWLINE), 80));
    return result.toString();
  }

  @Override
  public Class<? extends IDocumentTemplate<ProductContent>> getDocumentTemplateClass() {
    return ProductDocumentTemplate.class;
  }

  @Override
  public void onSubmit() {
    ComponentsModel componentsModel =
        ((ProductDocumentContentEditablePanel) getDialogContent()).getComponentsModel();
    StringBuilder result = new StringBuilder();
    try {
      // Check for container license
      componentsModel.getLicenseContainer();
      result.append(createLicensesAndComponents(componentsModel));
      putDeclarationConsentAttachment(createDeclarationConsent(componentsModel));
    } catch (Throwable t) {
      result.append("FAILURE: Please create a license document with "
          + TextMessage.message("name", "DECLARATION OF CONSENT"));
      result.append(" to hold the container license text.");
      removeCurrentDeclarationConsent();
    }
    getModelObject().setBody(result.toString());
    super.onSubmit();
  }

  /**
   * Removes any earlier declaration first, so each call leaves at most one attachment with this
   * name. Empty content leaves none, and a null attachment array is treated as empty.
   */
  private void putDeclarationConsentAttachment(String content) {
    removeCurrentDeclarationConsent();
    if (StringUtils.isNotEmpty(content)) {
      IBinary[] binaries = getModelObject().getAttachments();
      if (binaries == null) {
        binaries = new IBinary[0];
      }
      IBinary binary = new Binary();
      binary.setName(DECLARATION_CONSENT_NAME);
      // The whole text is wrapped at 80 again, although the lists inside it were already wrapped
      // on their own.
      content = StringUtils.formatWithLineLimit(content, 80);
      // getBytes() without a charset uses the platform default encoding.
      binary.setData(content.getBytes());
      binaries = ArrayUtils.add(binaries, binary);
      getModelObject().setAttachments(binaries);
    }
  }

  /**
   * Copies the array into a mutable list and drops every entry whose name equals
   * DECLARATION_CONSENT_NAME. The remainder is written back as a new array, while a null array
   * stays null.
   */
  private void removeCurrentDeclarationConsent() {
    IBinary[] binaries = getModelObject().getAttachments();
    if (binaries != null) {
      List<IBinary> list = new ArrayList<IBinary>(Arrays.asList(binaries));
      Iterator<IBinary> iterator = list.iterator();
      while (iterator.hasNext()) {
        IBinary b = iterator.next();
        // Remove a binary considering its name
        if (StringUtils.isEqual(b.getName(), DECLARATION_CONSENT_NAME)) {
          iterator.remove();
        }
      }
      // Synchronize
      getModelObject().setAttachments(list.toArray(new IBinary[] {}));
    }
  }


}
