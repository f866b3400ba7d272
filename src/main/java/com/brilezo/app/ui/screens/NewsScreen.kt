/*
 * Shows a news feed. One effect fetches a JSON article list over HTTP on the IO dispatcher, turns
 * each entry into a NewsArticle with fallbacks for missing fields, and publishes it into
 * remembered state. Two remembered derivations build the category chip list and the filtered list
 * from that state, and they recompute only when the articles or the chosen category change. The
 * first filtered article is drawn as a large hero card and the rest as compact rows in a lazy
 * list. Tapping any card stores it as the selected article, which opens a dialog until dismissal
 * sets it back to null.
 */
package com.brilezo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.brilezo.app.data.UserSession
import com.brilezo.app.ui.C
import com.brilezo.app.ui.Chip
import com.brilezo.app.ui.EmptyState
import com.brilezo.app.ui.L
import com.brilezo.app.ui.MonoText
import com.brilezo.app.ui.Panel
import com.brilezo.app.ui.ScreenHeader
import com.brilezo.app.ui.SectionLabel
import com.brilezo.app.ui.SecondaryButton
import com.brilezo.app.ui.WhiteButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Owns all the screen state. The child cards only report taps back through their onClick lambdas,
 * and the settings icon forwards to onOpenSettings without touching any state here.
 */
@Composable
fun NewsScreen(user: UserSession, onOpenSettings: () -> Unit) {
    // Held with plain remember, so a configuration change clears the list and the effect below
    // fetches again. The category below is kept with rememberSaveable and survives that change.
    val articles = remember { mutableStateOf<List<NewsArticle>>(emptyList()) }
    // Starts true so the first frame shows the loading placeholder instead of the empty-category
    // message. Only the effect's finally block sets it to false.
    val isLoadingNews = remember { mutableStateOf(true) }
    // The literal "Semua" means no filtering. It is always the first chip, and the filter below
    // matches it exactly, not ignoring case.
    var selectedCategory by rememberSaveable { mutableStateOf("Semua") }
    // Null means no dialog. Any non-null article renders the detail dialog at the end of this
    // function.
    var selectedArticle by remember { mutableStateOf<NewsArticle?>(null) }
    val coroutineScope = rememberCoroutineScope()

    // Keyed on Unit, so it runs once each time the screen enters composition and is cancelled when
    // it leaves. Recomposition does not repeat the network call.
    LaunchedEffect(Unit) {
        try {
            // The blocking work (connect, read and parse) runs on the IO dispatcher. The block
            // returns the parsed list, or an empty list when the reply is not 200 or has no news
            // array.
            val fetchedNews = withContext(Dispatchers.IO) {
                val url = URL("https://news.example/api/v1/news")
                val conn = url.openConnection() as HttpURLConnection
                try {
                    // Both limits are in milliseconds. A stalled connect or read fails after 8 seconds
                    // with an exception, and the outer catch absorbs it.
                    conn.connectTimeout = 8000
                    conn.readTimeout = 8000
                    conn.requestMethod = "GET"
                    conn.setRequestProperty("Accept", "application/json")
                    // Only an exact 200 is parsed. Any other status, including other 2xx codes, yields
                    // an empty list and so leaves the shown articles unchanged.
                    if (conn.responseCode == 200) {
                        // use closes the reader after the whole body has been read into one string.
                        val jsonStr = conn.inputStream.bufferedReader().use { it.readText() }
                        val root = JSONObject(jsonStr)
                        // A body without a "news" array returns early from the withContext block with
                        // an empty list. Malformed JSON throws instead and is caught below.
                        val arr = root.optJSONArray("news") ?: return@withContext emptyList()
                        val list = mutableListOf<NewsArticle>()
                        for (i in 0 until arr.length()) {
                            // Entries that are not objects are skipped, but i still advances, so a
                            // fallback id reflects the entry's position in the raw array.
                            val obj = arr.optJSONObject(i) ?: continue
                            // A missing key falls back to the default color string. A present value is
                            // handed to the platform parser as is.
                            val categoryColorStr = obj.optString("category_color", "#FF4655")
                            // parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
                            // IllegalArgumentException for text like "red-ish". That case drops to the
                            // fixed fallback color instead of failing the whole fetch.
                            val parsedColor = try {
                                Color(
                                    android.graphics.Color.parseColor(categoryColorStr)
                                )
                            } catch (e: Exception) {
                                C.red
                            }
                            // Each optString default covers a missing key, so entry 3 with no id
                            // becomes "news-3". These ids become lazy-list keys, and Compose requires
                            // keys to be unique within one list.
                            list.add(
                                NewsArticle(
                                    id = obj.optString("id", "news-$i"),
                                    title = obj.optString("title", "Valorant Update"),
                                    category = obj.optString("category", "UPDATE"),
                                    categoryColor = parsedColor,
                                    date = obj.optString("date", "Hari Ini"),
                                    timeAgo = obj.optString("time_ago", "Terkini"),
                                    banner = obj.optString("banner", ""),
                                    excerpt = obj.optString("excerpt", ""),
                                    content = obj.optString("content", ""),
                                    author = obj.optString("author", "Riot Games"),
                                    url = obj.optString("url", "https://playvalorant.com/en-us/news/")
                                )
                            )
                        }
                        list
                    } else {
                        emptyList()
                    }
                } finally {
                    // Whatever the outcome, the connection is released; disconnect also closes an
                    // error stream that was never read.
                    conn.disconnect()
                }
            }
            // An empty result never replaces articles already shown, whether it comes from a bad
            // status, a missing array or an empty array. Only a non-empty list is published.
            if (fetchedNews.isNotEmpty()) {
                // The state write is made on the main dispatcher, where composition reads it.
                withContext(Dispatchers.Main) {
                    articles.value = fetchedNews
                }
            }
        } catch (e: Exception) {
            // Network or parse errors leave the current list as is
        } finally {
            // Runs after success, an empty result or a caught exception alike. The loading
            // placeholder therefore always gives way to either the list or the empty-category
            // message.
            withContext(Dispatchers.Main) {
                isLoadingNews.value = false
            }
        }
    }

    // Rebuilt only when the articles list instance changes. Categories are trimmed and
    // deduplicated ignoring case, keeping the first spelling seen: "Update", " update " and
    // "Esports" give ["Semua", "Update", "Esports"]. Blank categories add no chip.
    val categoriesList = remember(articles.value) {
        val list = mutableListOf("Semua")
        articles.value.forEach {
            val cat = it.category.trim()
            if (cat.isNotEmpty() && list.none { c -> c.equals(cat, ignoreCase = true) }) {
                list.add(cat)
            }
        }
        list
    }

    // Both inputs are keys, so picking a chip or receiving a new list refilters. A category
    // matches either ignoring case or ignoring case and all spaces, so selecting "Patch Notes"
    // also keeps "PATCHNOTES". If the chosen category no longer occurs, for example after a
    // reload, the result is empty.
    val filteredNews = remember(articles.value, selectedCategory) {
        if (selectedCategory == "Semua") {
            articles.value
        } else {
            articles.value.filter {
                it.category.equals(selectedCategory, ignoreCase = true) ||
                it.category.replace(" ", "").equals(selectedCategory.replace(" ", ""), ignoreCase = true)
            }
        }
    }

    // Header, chip row, divider and list stack top to bottom. The detail dialog is emitted after
    // this column, in its own window.
    Column(modifier = Modifier.fillMaxSize()) {
        // The trailing content passed to ScreenHeader is a tappable box whose only effect is
        // calling onOpenSettings.
        ScreenHeader(L.headerNews, L.headerNewsSub) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0xFF080808))
                    .border(1.dp, Color(0xFF262626), RoundedCornerShape(12.dp))
                    .clickable { onOpenSettings() },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Outlined.Settings,
                    contentDescription = "Settings",
                    modifier = Modifier.size(20.dp),
                    tint = C.soft
                )
            }
        }

        // Category Filters
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 22.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Chips follow categoriesList order: "Semua" comes first, then the rest in the order
            // articles introduced them. Selection uses exact string equality, and a tap only
            // rewrites selectedCategory, which reruns the filter.
            categoriesList.forEach { category ->
                val isSelected = category == selectedCategory
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(20.dp))
                        .background(if (isSelected) C.paper else Color(0xFF141720))
                        .border(1.dp, if (isSelected) C.paper else Color(0xFF282F3E), RoundedCornerShape(20.dp))
                        .clickable { selectedCategory = category }
                        .padding(horizontal = 14.dp, vertical = 7.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = category,
                        color = if (isSelected) Color(0xFF0F1218) else C.soft,
                        fontSize = 12.sp,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
                    )
                }
            }
        }

        HorizontalDivider(color = Color(0xFF1C1C1C))

        // News List
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 22.dp, top = 16.dp, end = 22.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The hero slot always takes the first filtered article, so changing category can
            // change the hero. With three matches, one hero card and two rows are shown.
            if (filteredNews.isNotEmpty()) {
                val hero = filteredNews.first()
                // The "hero-" prefix keeps this key distinct from the plain ids used by the rows,
                // which come from the same list.
                item(key = "hero-${hero.id}") {
                    HeroArticleCard(article = hero, onClick = { selectedArticle = hero })
                }
                // drop(1) removes only the hero. A single match shows the hero with no section
                // label.
                val rows = filteredNews.drop(1)
                if (rows.isNotEmpty()) {
                    item { SectionLabel("Artikel Terbaru") }
                    // Rows are keyed by article id so Compose can keep item state across list
                    // changes. The key and the content both index into the same rows list.
                    items(rows.size, key = { rows[it].id }) { index ->
                        val item = rows[index]
                        ArticleRowCard(article = item, onClick = { selectedArticle = item })
                    }
                }
            } else if (isLoadingNews.value) {
                // Shown only while the first fetch is pending and nothing matches yet. Once
                // loading ends with no matches, the next branch shows the zero-result message
                // instead.
                item { EmptyState("Sedang memuat berita...", "LIVE") }
            } else {
                // Also shown after a failed or empty fetch, because articles then stays empty.
                item { EmptyState("Belum ada artikel untuk kategori ini.", "0") }
            }
        }
    }

    // Article Detail Dialog Overlay
    val article = selectedArticle
    // Copying selectedArticle into a local gives a stable non-null value for the smart cast.
    // Clearing the state on dismiss removes the dialog on the next recomposition.
    if (article != null) {
        ArticleDetailDialog(
            article = article,
            onDismiss = { selectedArticle = null }
        )
    }
}

/**
 * Draws a fixed-height card whose layers stack in order: the banner image when one is given, a
 * vertical gradient that grows more opaque toward the bottom, and the text block aligned
 * bottom-left over both. The whole card is one click target that reports through onClick.
 */
@Composable
internal fun HeroArticleCard(article: NewsArticle, onClick: () -> Unit) {
    Panel(
        modifier = Modifier
            .fillMaxWidth()
            .height(260.dp)
            .clickable { onClick() },
        padding = 18.dp
    ) {
        // An empty banner skips the image, leaving only the gradient over the panel's own
        // background.
        if (article.banner.isNotEmpty()) {
            coil.compose.AsyncImage(
                model = article.banner,
                contentDescription = article.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = androidx.compose.ui.layout.ContentScale.Crop
            )
        }
        // Dark linear gradient overlay
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color(0x33050505),
                            Color(0x99050505),
                            Color(0xF2090B10)
                        )
                    )
                )
        )
        // Content inside card using Column
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .padding(18.dp)
        ) {
            // SpaceBetween pushes the category chip to the left edge and the time label to the
            // right.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The third argument is the category color at half alpha, derived per article so
                // it always tracks the parsed color. The row card passes 0.4 here.
                Chip(article.category, article.categoryColor, article.categoryColor.copy(alpha = 0.5f))
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    androidx.compose.material3.Icon(
                        imageVector = Icons.Outlined.Schedule,
                        contentDescription = null,
                        modifier = Modifier.size(12.dp),
                        tint = Color(0xFFA0AAB5)
                    )
                    MonoText(article.timeAgo, color = Color(0xFFA0AAB5), fontSize = 11.sp)
                }
            }
            Spacer(Modifier.height(8.dp))
            // Title and excerpt are each capped at two lines so the text block fits the fixed card
            // height.
            Text(
                text = article.title,
                color = C.paper,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 22.sp,
                maxLines = 2
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = article.excerpt,
                color = Color(0xFFCBD5E1),
                fontSize = 12.sp,
                lineHeight = 16.sp,
                maxLines = 2
            )
        }
    }
}

/**
 * Draws a compact row: a fixed 92 by 72 dp thumbnail on the left and a weighted column on the
 * right. The column takes all the width left after the thumbnail and the 14 dp gap. The card is a
 * single click target reporting through onClick.
 */
@Composable
internal fun ArticleRowCard(article: NewsArticle, onClick: () -> Unit) {
    Panel(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() },
        padding = 14.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Banner Thumbnail
            Box(
                modifier = Modifier
                    .size(92.dp, 72.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color(0xFF141720))
                    .border(1.dp, Color(0xFF282F3E), RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.TopStart
            ) {
                // Without a banner, the thumbnail box still reserves its size and shows only its
                // own background and border, so rows stay aligned.
                if (article.banner.isNotEmpty()) {
                    coil.compose.AsyncImage(
                        model = article.banner,
                        contentDescription = article.title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = androidx.compose.ui.layout.ContentScale.Crop
                    )
                }
            }
            // Essence content
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Unlike the hero card, the row shows the date rather than the relative time.
                    Chip(article.category, article.categoryColor, article.categoryColor.copy(alpha = 0.4f))
                    MonoText(article.date, color = Color(0xFF888888), fontSize = 11.sp)
                }
                Spacer(Modifier.height(6.dp))
                // The two-line cap keeps rows close in height next to the fixed thumbnail.
                Text(
                    text = article.title,
                    color = C.paper,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 17.sp,
                    maxLines = 2
                )
            }
        }
    }
}

/**
 * Shows one article in a dialog window. Three paths lead to onDismiss: the system dismiss request,
 * a tap on the dimmed backdrop, and the close controls inside the modal. The caller removes the
 * dialog by clearing its selected article when onDismiss fires.
 */
@Composable
private fun ArticleDetailDialog(article: NewsArticle, onDismiss: () -> Unit) {
    // usePlatformDefaultWidth = false lets the content fill the window width. The backdrop can
    // then cover the screen, and the modal keeps its own 16 dp margin.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // This full-size box is the backdrop: it dims everything and dismisses on tap. Padding is
        // applied after clickable, so the margin around the modal also reacts to taps.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xCC000000))
                .clickable { onDismiss() }
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            // Modal
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.92f)
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color(0xFF0C0E12))
                    .border(1.dp, Color(0xFF282F3B), RoundedCornerShape(20.dp))
                    .clickable(enabled = false) {}
            ) {
                // The scroll state belongs to this column, so banner, text and buttons scroll
                // together inside the fixed-height modal.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                ) {
                    // Header banner of modal
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(180.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The same rule as the cards: no banner means no image, and the gradient
                        // draws over the modal's background.
                        if (article.banner.isNotEmpty()) {
                            coil.compose.AsyncImage(
                                model = article.banner,
                                contentDescription = article.title,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = androidx.compose.ui.layout.ContentScale.Crop
                            )
                        }
                        // Background Dark Gradients
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(
                                    Brush.verticalGradient(
                                        listOf(
                                            Color(0x55000000),
                                            Color(0xF20C0E12)
                                        )
                                    )
                                )
                        )
                        // Close dialog buttons
                        IconButton(
                            onClick = onDismiss,
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .padding(10.dp)
                                .size(36.dp)
                                .background(Color(0x88000000), CircleShape)
                        ) {
                            androidx.compose.material3.Icon(
                                imageVector = Icons.Outlined.Close,
                                contentDescription = "Tutup",
                                tint = Color.White,
                                modifier = Modifier.size(18.dp)
                            )
                        }

                        // Info on top of image
                        Column(
                            modifier = Modifier
                                .align(Alignment.BottomStart)
                                .padding(16.dp)
                        ) {
                            Chip(article.category, article.categoryColor, article.categoryColor.copy(alpha = 0.5f))
                            Spacer(Modifier.height(6.dp))
                            // Date and author are joined with a bullet. The parser gives both a
                            // fallback when their keys are missing.
                            MonoText("${article.date} • ${article.author}", color = Color(0xFFCBD5E1), fontSize = 11.sp)
                        }
                    }

                    // Text desc of modal
                    Column(modifier = Modifier.padding(20.dp)) {
                        Text(
                            text = article.title,
                            color = C.paper,
                            fontSize = 19.sp,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 25.sp
                        )

                        Spacer(Modifier.height(16.dp))
                        HorizontalDivider(color = Color(0xFF1E242E))
                        Spacer(Modifier.height(16.dp))

                        // An empty content falls back to the excerpt. If both are empty, the text
                        // is blank.
                        Text(
                            text = article.content.ifEmpty { article.excerpt },
                            color = Color(0xFFD1D5DB),
                            fontSize = 14.sp,
                            lineHeight = 22.sp
                        )

                        Spacer(Modifier.height(28.dp))

                        // The context is read here, during composition, because composition locals
                        // cannot be read inside the click lambda.
                        val context = androidx.compose.ui.platform.LocalContext.current
                        // An empty url hides the link button entirely. A missing key does not
                        // reach here empty, because parsing substitutes a default link.
                        if (article.url.isNotEmpty()) {
                            // The label is chosen by plain substring checks. Any url containing
                            // "youtube.com" or "youtu.be", a short video link for example, gets
                            // the video label; every other url gets the read-more label.
                            val btnLabel = if (article.url.contains("youtube.com") || article.url.contains("youtu.be")) {
                                "Tonton Video di YouTube"
                            } else {
                                "Baca Selengkapnya (Riot Games)"
                            }
                            WhiteButton(
                                text = btnLabel,
                                onClick = {
                                    try {
                                        val intent = android.content.Intent(
                                            android.content.Intent.ACTION_VIEW,
                                            android.net.Uri.parse(article.url)
                                        )
                                        // NEW_TASK lets startActivity run even when the context is
                                        // not an activity.
                                        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                                        // If no installed app can handle the link, startActivity
                                        // throws ActivityNotFoundException. The catch absorbs it
                                        // and the dialog stays open.
                                        context.startActivity(intent)
                                    } catch (e: Exception) {
                                        // Ignore failures to open the link
                                    }
                                },
                                modifier = Modifier.fillMaxWidth()
                            )
                            Spacer(Modifier.height(10.dp))
                        }

                        // Always shown, so the modal can be closed from the end of the text
                        // whether or not a link button appears above it.
                        SecondaryButton(
                            text = "Tutup Artikel",
                            onClick = onDismiss,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
            }
        }
    }
}
