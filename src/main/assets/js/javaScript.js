// Page helpers the section views call once a page has loaded (CustomWebViewClient.onPageFinished).

// Fits inline tables and images to the screen width.
function resizeInline() {
    var items = document.querySelectorAll('.inlineTableWrapper, img');
    for (var i = 0; i < items.length; i++) {
        items[i].style.maxWidth = '100%';
        items[i].style.overflowX = 'auto';
    }
}

// Makes each h2 heading of the text open and close the part that follows it.
function makeAccordion() {
    var headers = document.querySelectorAll('#accordion h2');
    for (var i = 0; i < headers.length; i++) {
        headers[i].className += ' ui-accordion-header';
        headers[i].onclick = function () {
            for (var part = this.nextElementSibling; part && part.tagName != 'H2'; part = part.nextElementSibling) {
                part.style.display = part.style.display == 'none' ? '' : 'none';
            }
        };
    }
}

// Scrolls to the anchor of a section:// link ("#name") and marks it.
function HiAnchor(anchor) {
    var name = anchor.replace(/^#/, '');
    var target = document.getElementById(name) || document.getElementsByName(name)[0];
    if (target) {
        target.scrollIntoView();
        target.style.backgroundColor = '#ffff99';
    }
}
