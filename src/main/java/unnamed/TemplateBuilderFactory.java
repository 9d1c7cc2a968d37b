/*
 * Picks a page builder by job mode: 1 detects the printer from the options hash, then picks by
 * imagesPerPage (1, 2 or 4, anything else twelve-up), 2 builds contact pages, and any other mode
 * builds calendar HTML.
 */
package unnamed;

public final class TemplateBuilderFactory {

	public static TemplateBuilder createBuilder(PhotoPager job) {
		TemplateBuilder result;
		switch (job.mode) {
		case 1:
			int size = job.options.imagesPerPage;
			PrintUtils.detectPrinterType(job.options.hash);

			switch(size) {
			case 1:
				result = new ImageTemplateBuilder(job);
				break;
			case 2:
				result = new TemplatePageBuilder(job);
				break;
			case 4:
				result = new FourImageBuilder(job);
				break;
			default:
				result = new TwelveImageBuilder(job);
				break;
			}
			break;
			
		case 2:
			result = new ContactPageBuilder(job);
			break;
		default:
			result = new CalendarHtmlBuilder(job);
			break;
		}
		
		System.gc();

		return result;
	}
}
