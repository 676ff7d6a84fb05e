/*
 * Functions called by the scripts that the Java components write into the pages.
 */

/* Lets the text area inside the given container grow and shrink with its content. */
function makeExpandingTextArea(container) {
	if (!container) {
		return;
	}
	var area = container.getElementsByTagName('textarea')[0];
	var span = container.getElementsByTagName('span')[0];
	if (!area || !span) {
		return;
	}
	var update = function() {
		span.textContent = area.value + '\n ';
	};
	area.addEventListener('input', update, false);
	update();
}

/* Scrolls the element with the given id to its bottom. */
function scrollToBottom(id) {
	var element = document.getElementById(id);
	if (element) {
		element.scrollTop = element.scrollHeight;
	}
}

/* Scrolls the window to the end of the document. */
function scrollToBottomOfDocument() {
	window.scrollTo(0, document.body.scrollHeight);
}

/* Scrolls the window so that the first element matching the selector is at the top, moved by offset pixels. */
function scrollElement(selector, offset) {
	var element = jQuery(selector).first();
	if (element.length) {
		window.scrollTo(0, element.offset().top + offset);
	}
}

/* Returns the two letter language code of the browser, e.g. 'de'. */
function browserLanguage() {
	var language = navigator.language || navigator.userLanguage || 'en';
	return language.substring(0, 2).toLowerCase();
}
