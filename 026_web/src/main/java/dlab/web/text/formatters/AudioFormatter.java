package dlab.web.text.formatters;

import dlab.util.text.StringUtils;
import dlab.web.media.AudioPlayer;
import dlab.web.media.AudioType;
import dlab.web.media.AudioUrl;
import dlab.web.media.AudioUrls;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.wicket.Page;

/**
 * Formats any audio block like <code>[[mp3:&lt;file&gt; oga:&lt;file&gt; m4a:&lt;file&gt; |&lt;title&gt;]]</code>
 * to an embedded audio player.
 * The player offers links to the downloads of the audio file if supported.
 */
public class AudioFormatter
extends AbstractFileFormatter
{
  private static final long serialVersionUID = 1L;
  
  /**
   * Constructor without <code>Page</code>:
   * Expects no rendered page and disables the download mode.
   * 
   * @see dlab.web.text.formatters.AbstractFileFormatter#setDownload
   * @see dlab.web.text.formatters.AbstractFileFormatter#setPage
   */
  public AudioFormatter()
  {
    setDownload(false);
  }
  
  /**
   * @param containingPage - <code>Page</code> that contains a used {@link ITextFormatter}.
   *
   * @see dlab.web.text.formatters.AudioFormatter#AudioFormatter
   */
  public AudioFormatter(final Page containingPage)
  {
    setPage(containingPage);
    setDownload(false);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public CharSequence format(final CharSequence text, final Locale locale)
  {
    return formatResource(text, locale);
  }

  /**
   * Formats any references of text-block to embedded audio players.
   * Takes any audio fragments by a reference to local or remote
   * resources in any available audio format.
   *
   * @param text - Text with audio block.
   * @param locale - Current locale.
   *
   * @return Formatted text.
   */
  private CharSequence formatResource(final CharSequence text, final Locale locale)
  {
    final StringBuffer _formattedText = new StringBuffer();

    if (text != null)
    {
      // Extract any audio references from audio block.
      final Pattern _pattern =
        Pattern.compile("(\\[\\[)(\\s*?mp3:([\\P{M}\\p{M}]+?))*?(\\s*?oga:([\\P{M}\\p{M}]+?))*?(\\s*?m4a:([\\P{M}\\p{M}]+?))*?((\\s*\\|\\s*)(wsp:)([\\P{M}\\p{M}]+?))?((\\s*\\|\\s*)(cid:)([\\P{M}\\p{M}]+?))?((\\s*\\|\\s*)[\\P{M}\\p{M}]+?)?(\\]\\])",
                        Pattern.CASE_INSENSITIVE);
      final Matcher _m = _pattern.matcher(text);

      while (_m.find())
      {
        // Add available audio URLs.
        final AudioUrls _urls = new AudioUrls();

        if (_m.group(3) != null)
        {
          _urls.add(AudioType.MP3, _m.group(3));
        }

        if (_m.group(5) != null)
        {
          _urls.add(AudioType.OGA, _m.group(5));
        }

        if (_m.group(7) != null)
        {
          _urls.add(AudioType.M4A, _m.group(7));
        }

        // Extract title.
        final String _title = getTitle(_m.group(16));

        // Create direct access resources (local or remote).
        AudioUrls _contentUrls = new AudioUrls();
        for (final AudioUrl _audioUrl: _urls)
        {
          // The same wsp and cid apply to every format in the block.
          final String _url = getUrl(_audioUrl.getUrl(), _m.group(11), _m.group(15));
          _contentUrls.add(_audioUrl.getType(), _url);
        }

        // When a block names no file, nothing is appended for that match. The raw block is then
        // carried over by the next appendReplacement or by appendTail, so it remains in the output
        // unchanged.
        if (_contentUrls.size() > 0)
        {
          _m.appendReplacement(_formattedText,
                               StringUtils.regExEscapingDollar(AudioPlayer.getPlayerHtml(_contentUrls, _title, locale)));
        }
      }

      _m.appendTail(_formattedText);

      return _formattedText;
    }

    return _formattedText;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<IFormatterExplanation> getExplanations(final Locale locale)
  {
    // Returns null: this formatter offers no explanations.
    return null;
  }
}
